package unnamed;

/** Stand-in for the ad SDK's event tracker: events are built and sent nowhere. */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public Event event(String name) {
        return new Event(name);
    }

    /** One event to send. */
    public static class Event {
        private final String name;

        Event(String name) {
            this.name = name;
        }

        public void send() {
        }
    }
}
