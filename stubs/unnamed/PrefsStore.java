package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the ad SDK's preference store; the flags live in memory only. */
public class PrefsStore {

    private static final Map<String, Boolean> VALUES = new HashMap<>();

    public static synchronized boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = VALUES.get(key);
        return value != null ? value : defaultValue;
    }

    public static synchronized void putBoolean(String key, boolean value) {
        VALUES.put(key, value);
    }

    public static synchronized boolean isSet(String key) {
        return VALUES.containsKey(key);
    }
}
