package unnamed;

/** Receives the position of a seek that a StreamExtractor requires. */
public final class SeekPosition {

    /** The seek position in bytes. */
    public long position;
}
