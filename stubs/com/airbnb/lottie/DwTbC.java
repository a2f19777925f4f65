package com.airbnb.lottie;

import android.content.Context;

import com.mopub.mobileads.a;

/** Stand-in for the ad SDK's obfuscated preload starter: without the SDK nothing starts. */
public class DwTbC {

    public static boolean rtLVY(Context context, int adType, a config, Class<?> primary, Class<?> secondary,
            boolean preload, int adSlot) {
        return false;
    }
}
