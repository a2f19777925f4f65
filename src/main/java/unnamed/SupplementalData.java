package unnamed;

/** Supplemental data that travels with a GrowableBuffer. */
public final class SupplementalData {
}
