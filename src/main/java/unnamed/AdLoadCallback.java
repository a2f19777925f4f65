package unnamed;

/** Told by an AdManager when an ad load ends. */
public interface AdLoadCallback {
}
