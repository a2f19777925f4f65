package com.airbnb.lottie;

import android.content.Context;

/** Stand-in for an obfuscated check of the ad SDK that blocks loading; nothing is blocked. */
public class MKVwE {

    public static boolean ETYjS(Context context) {
        return false;
    }
}
