package unnamed;

import org.json.JSONObject;

/**
 * Stand-in for the remote-config SDK's bean type: a bean filled from the config's JSON.
 */
public interface JsonParsable {
    void parseJSON(JSONObject jsonObject);
}
