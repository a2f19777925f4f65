package unnamed;

/**
 * A clock source for fetching a date time.
 */
public interface ClockSource {

    /**
     * Checks if this clock is ready
     *
     * @return true if this clock can be used
     */
    boolean isReady();

    /**
     * Adjusts the time for this clock.
     *
     * @param to The adjust to time in millis
     */
    long adjust(long to);

    /**
     * Gets the current time from this clock.
     *
     * @return the time in millis
     */
    long getTime();
}
