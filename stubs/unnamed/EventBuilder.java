package unnamed;

import java.util.LinkedHashMap;

/**
 * Stand-in for the analytics SDK's event: a name and parameters, recorded by
 * {@link EventFactory} on send.
 */
public class EventBuilder {
    private final EventFactory owner;
    public final String name;
    public final boolean valueEvent;
    private final Params params = new Params();

    EventBuilder(EventFactory owner, String name, boolean valueEvent) {
        this.owner = owner;
        this.name = name;
        this.valueEvent = valueEvent;
    }

    public Params params() {
        return params;
    }

    public void send() {
        synchronized (owner.sent) {
            owner.sent.add(this);
        }
    }

    public static class Params extends LinkedHashMap<String, Number> {
        public Params put(String key, int value) {
            super.put(key, value);
            return this;
        }

        public Params putNumber(String key, Number value) {
            super.put(key, value);
            return this;
        }
    }
}
