/*
 * Exposes an event's numeric source and its name for routing.
 */
package unnamed;

/** An event routed by an EventDispatcher: its source id and name. */
public interface AppEvent {

    int getSource();

    String getName();
}
