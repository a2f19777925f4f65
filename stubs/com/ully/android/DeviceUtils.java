package com.ully.android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Stand-in for the utility SDK's device description (used in the feedback mail subject).
 */
public class DeviceUtils {

    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + "_Android" + Build.VERSION.RELEASE + "_" + dm.widthPixels + "x" + dm.heightPixels;
    }
}
