package com.airbnb.lottie;

import android.content.Context;

import com.mopub.mobileads.AdConfig;

/** Stand-in for the ad SDK's obfuscated preload starter: without the SDK nothing starts. */
public class AdLoadStarter {

    public static boolean startLoad(Context context, int adType, AdConfig config, Class<?> primary,
            Class<?> secondary, boolean preload, int adSlot) {
        return false;
    }
}
