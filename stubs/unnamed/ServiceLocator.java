package unnamed;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's remote A/B config service. Nothing is fetched: a server id has a config
 * only after {@link #setConfig(int, String)} (a test's own call).
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    private final Map<Integer, String> configs = new HashMap<>();

    public static ServiceLocator getInstance() {
        return instance;
    }

    /** Sets (or with null removes) the JSON config of a server id. */
    public void setConfig(int serverId, String json) {
        if (json == null) configs.remove(serverId);
        else configs.put(serverId, json);
    }

    /** A new bean of the type filled from the server id's config, or null when it has none. */
    public <T> T getBean(int serverId, Class<T> type) {
        String json = configs.get(serverId);
        if (json == null) return null;
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            if (bean instanceof JsonParsable) ((JsonParsable) bean).parseJSON(new JSONObject(json));
            return bean;
        } catch (Exception e) {
            ErrorLog.log(e);
            return null;
        }
    }

    public static void reportHttpError(String url, String hosts, String code) {
        Log.w("ServiceLocator", "http error " + code + " " + url + " " + hosts);
    }
}
