package unnamed;

/** Stand-in for the ad SDK's registry of fetched server configs. The SDK is absent, so none is known. */
public class ConfigRegistry {

    private static final ConfigRegistry INSTANCE = new ConfigRegistry();

    public static ConfigRegistry getInstance() {
        return INSTANCE;
    }

    public <T> T get(int serverId, Class<T> type) {
        return null;
    }
}
