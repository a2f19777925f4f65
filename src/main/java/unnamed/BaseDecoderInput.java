/*
 * Decoder input base with a bit-flag word; getFlag tests a mask, so a multi-bit mask needs all its
 * bits set.
 */
package unnamed;

/** Base of the buffers handed to a decoder: a set of flags. */
public abstract class BaseDecoderInput {

    protected int flags;

    /** Clears the flags. */
    public void reset() {
        flags = 0;
    }

    /** Whether every bit of {@code flag} is set. */
    protected final boolean getFlag(int flag) {
        return (flags & flag) == flag;
    }
}
