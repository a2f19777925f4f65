package com.facebook.internal;

import android.content.Context;

/**
 * Stand-in for an obfuscated holder of the ad SDK. The SDK that fills it in is absent, so there is
 * no application context and no settings object.
 */
public class rtLVY {

    public static Context VcSAj() {
        return null;
    }

    public static com.bumptech.glide.request.rtLVY wVgPr() {
        return null;
    }
}
