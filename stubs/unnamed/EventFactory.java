package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's event factory. Sent events are kept in memory, not sent anywhere.
 */
public class EventFactory {
    private static final EventFactory instance = new EventFactory();

    final List<EventBuilder> sent = new ArrayList<>();

    public static EventFactory getInstance() {
        return instance;
    }

    public EventBuilder newEvent(String name) {
        return new EventBuilder(this, name, false);
    }

    /** An event whose parameters are numeric values. */
    public EventBuilder newValueEvent(String name) {
        return new EventBuilder(this, name, true);
    }

    /** The events sent so far, oldest first. */
    public List<EventBuilder> getSentEvents() {
        return sent;
    }
}
