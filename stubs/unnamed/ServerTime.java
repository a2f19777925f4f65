package unnamed;

/**
 * Stand-in for the SDK's server clock. This machine is the server here: the clock counts as synced
 * once the SDK is set up ({@link SdkInitializer#init(android.content.Context, android.app.Application)}).
 */
public class ServerTime {
    private static final ServerTime instance = new ServerTime();

    public static ServerTime getInstance() {
        return instance;
    }

    boolean synced;

    public boolean isSynced() {
        return synced;
    }

    /** Server time in milliseconds: here the local time. */
    public long getTime() {
        return System.currentTimeMillis();
    }
}
