package unnamed;

/**
 * Stand-in for the SDK's server clock. Nothing is fetched here: the clock counts as synced only
 * after {@link #sync(long)} is given a server time (a test's own call).
 */
public class ServerTime {
    private static final ServerTime instance = new ServerTime();

    private boolean synced;
    private long offset;

    public static ServerTime getInstance() {
        return instance;
    }

    public boolean isSynced() {
        return synced;
    }

    /** Server time in milliseconds: local time plus the offset measured at the last sync. */
    public long getTime() {
        return System.currentTimeMillis() + offset;
    }

    public void sync(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
        synced = true;
    }
}
