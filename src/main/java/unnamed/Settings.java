package unnamed;

public interface Settings {
    String getName();

    String getSummary();

    boolean isEnabled();

    /**
     * Returns the number set for a key.
     *
     * @param key  to look up.
     * @param defaultValue returned when the key has no number.
     *
     * @return the number.
     */
    int getInt(String key, int defaultValue);
}
