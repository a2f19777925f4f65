package com.airbnb.lottie;

import android.content.Context;

import com.mopub.mobileads.AdConfig;
import com.skrr.ness.data.AdStyle;

import java.util.List;

import unnamed.AdEventListener;

/** Stand-in for the ad SDK's obfuscated load/show entry: without the SDK no ad loads or shows. */
public class AdRequests {

    public static boolean load(int adType, AdConfig config, AdEventListener listener, List<AdStyle> styles,
            int placementId, int adLayoutId, Context context) {
        return false;
    }

    public static void show(int adSlot, AdConfig config, AdEventListener listener, List<AdStyle> styles,
            int placementId) {
    }
}
