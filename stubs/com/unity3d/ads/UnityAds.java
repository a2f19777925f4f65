package com.unity3d.ads;

import android.app.Activity;

/** Stand-in for Unity Ads (not on Maven Central): showing a placement does nothing. */
public final class UnityAds {

    /**
     * Does nothing, unlike Unity Ads, which shows the placement's ad.
     */
    public static void show(Activity activity, String placementId) {
    }
}
