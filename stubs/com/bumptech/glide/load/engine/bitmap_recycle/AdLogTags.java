package com.bumptech.glide.load.engine.bitmap_recycle;

/**
 * Stand-in for an obfuscated constant holder in Glide's package that the ad code reads. Its encoded
 * text is absent from the tree, so the constant is empty like the tree's other encoded literals.
 */
public class AdLogTags {

    public static final String AD_LOADER = "";
}
