package com.bumptech.glide.load.engine.bitmap_recycle;

/** Stand-in for an obfuscated class in Glide's package that the ad code calls with an ad slot; it keeps nothing. */
public class GFIEJ {

    public static void rtLVY(int adSlot) {
    }
}
