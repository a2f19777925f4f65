package com.google.android.exoplayer2.metadata.id3;

/** Stand-in for an obfuscated ExoPlayer ID3 type and its nested frame filter type. */
public class rtLVY {

    /** A frame filter with nothing to implement. */
    public interface rtLVY_2 {
    }
}
