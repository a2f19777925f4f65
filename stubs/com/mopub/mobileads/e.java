package com.mopub.mobileads;

import android.content.Context;

/** Stand-in for the ad SDK's obfuscated click overlay; without the SDK no overlay is shown. */
public class e {

    public static void a(Context context, long delay) {
    }

    public static void a(Context context, long delay, int layoutId, int style, int viewId, String text) {
    }
}
