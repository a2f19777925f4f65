package com.mopub.mobileads;

import android.content.Context;

/** Stand-in for an obfuscated check of the ad SDK; it does not hold without the SDK. */
public class f {

    public static boolean a(Context context) {
        return false;
    }
}
