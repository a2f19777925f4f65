package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

/** Stand-in for ExoPlayer's ID3 comment frame (COMM). */
public final class CommentFrame implements Metadata.Entry {

    public final String language;
    public final String description;
    public final String text;

    /**
     * Unlike ExoPlayer's, this frame is no Id3Frame.
     */
    public CommentFrame(String language, String description, String text) {
        this.language = language;
        this.description = description;
        this.text = text;
    }
}
