package com.bumptech.glide.load.engine.bitmap_recycle;

/**
 * Stand-in for an obfuscated class in Glide's package that the ad code calls to release an ad slot; it
 * keeps nothing.
 */
public class AdSlots {

    public static void release(int adSlot) {
    }
}
