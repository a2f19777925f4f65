package com.google.android.exoplayer2.metadata;

/**
 * Stand-in for ExoPlayer's Metadata (the served exoplayer-common cannot be used, see text.Cue): a list
 * of metadata entries.
 */
public final class Metadata {

    /** One metadata entry. */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
