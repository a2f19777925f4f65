package com.google.android.exoplayer2.metadata.id3;

/** Stand-in for ExoPlayer's ID3 decoder type and its nested frame filter type. */
public class Id3Decoder {

    /** A frame filter with nothing to implement. */
    public interface FramePredicate {
    }
}
