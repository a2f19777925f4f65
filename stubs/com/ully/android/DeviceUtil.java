package com.ully.android;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the utility SDK's device helper. */
public class DeviceUtil {

    /** The app's version code, 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
