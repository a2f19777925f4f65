package unnamed;

/**
 * Stand-in for the SDK's server clock. Nothing is fetched here, so the clock never counts as
 * synced.
 */
public class ServerTime {
    private static final ServerTime instance = new ServerTime();

    public static ServerTime getInstance() {
        return instance;
    }

    public boolean isSynced() {
        return false;
    }

    /** Server time in milliseconds: here the local time. */
    public long getTime() {
        return System.currentTimeMillis();
    }
}
