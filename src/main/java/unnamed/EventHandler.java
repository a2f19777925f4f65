/*
 * Handles dispatched events: accepts filters them by source and name, and the other methods
 * receive notify, plain or JSON events.
 */
package unnamed;

import org.json.JSONObject;

/** Handles the events of an EventDispatcher that it accepts by source and name. */
public interface EventHandler {

    boolean accepts(int source, String name);

    void onNotify(AppEvent event);

    void onJsonEvent(JsonMessage message, JSONObject json);

    void onEvent(AppEvent event);
}
