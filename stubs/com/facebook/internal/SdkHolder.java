package com.facebook.internal;

import android.content.Context;

import com.bumptech.glide.request.AdSettings;

/**
 * Stand-in for an obfuscated holder of the ad SDK. The SDK that fills it in is absent, so there is
 * no application context and no settings object.
 */
public class SdkHolder {

    public static Context getAppContext() {
        return null;
    }

    public static AdSettings getSettings() {
        return null;
    }
}
