/*
 * Gives access to the JSON object an event is carried in.
 */
package unnamed;

import org.json.JSONObject;

/** An event carried as JSON with "src" and "event" keys. */
public interface JsonMessage {

    JSONObject getJson();
}
