package com.bumptech.glide.load.engine.bitmap_recycle;

/** Stand-in for the ad SDK's obfuscated ad-slot cache: without the SDK no slot holds an ad. */
public class GFIEJ {

    public static void rtLVY(int adSlot) {
    }
}
