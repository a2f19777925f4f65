/*
 * Sends app events and JSON messages to registered handlers that accept the event's source and
 * name. Each instance starts with a config handler, then takes over the handlers queued in the
 * static pendingListeners list and empties it. Handlers queued before construction therefore go
 * only to the next dispatcher created. notifyListeners() and dispatch() filter the same way but
 * call different handler methods.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventDispatcher {
    List<EventHandler> listeners;
    static List<EventHandler> pendingListeners = new ArrayList<>();

    public EventDispatcher(ConfigProvider configProvider) {
        listeners = new ArrayList<>();
        addListener(new ConfigEventHandler(configProvider));
        listeners.addAll(pendingListeners);
        pendingListeners.clear();
    }

    public void notifyListeners(AppEvent event) {
        int src = event.getSource();
        String name = event.getName();
        for (EventHandler listener : listeners) {
            if (listener.accepts(src, name)) {
                listener.onNotify(event);
            }
        }
    }

    public void dispatchJson(JsonMessage event) {
        JSONObject json = event.getJson();
        if (json == null) {
            return;
        }
        // A missing src reads as 0 and a missing event as empty, and either case drops the message
        // without calling any handler.
        int src = json.optInt("src", 0);
        String name = json.optString("event", "");

        if(src != 0 && !TextUtils.isEmpty(name)){
            for (EventHandler listener : listeners) {
                if (listener.accepts(src, name)) {
                    listener.onJsonEvent(event, json);
                }
            }
        }
    }

    public void dispatch(AppEvent event) {
        int src = event.getSource();
        String name = event.getName();
        for (EventHandler listener : listeners) {
            if (listener.accepts(src, name)) {
                listener.onEvent(event);
            }
        }
    }

    public void addListener(EventHandler listener) {
        if (listener != null) {
            // A duplicate registration, as judged by the handler's equals(), is ignored.
            if(listeners.contains(listener)){
                return;
            }
            listeners.add(listener);
        }
    }
}
