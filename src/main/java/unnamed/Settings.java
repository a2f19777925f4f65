package unnamed;

public interface Settings {
    String getName();

    String getSummary();

    boolean isEnabled();

    /**
     * Returns an index for a key.
     *
     * @param key  to look up.
     * @param initialization second argument of the lookup.
     *
     * @return an index.
     */
    int lookupIndex(String key, int initialization);
}
