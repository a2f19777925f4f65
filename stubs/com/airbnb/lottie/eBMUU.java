package com.airbnb.lottie;

import android.content.Context;

/** Stand-in for the ad SDK's obfuscated availability checks: without the SDK no ad is available. */
public class eBMUU {

    public static boolean VcSAj(int adType) {
        return false;
    }

    public static boolean VcSAj(Context context, int adType) {
        return false;
    }

    public static boolean rtLVY(Context context, int adType) {
        return false;
    }

    public static boolean ETYjS(int adType) {
        return false;
    }

    public static boolean rtLVY(int adSlot, Context context) {
        return false;
    }

    public static boolean rtLVY(int placementId) {
        return false;
    }

    public static boolean rtLVY(Context context) {
        return false;
    }
}
