package com.skrr.ness.request.base;

import android.app.Activity;

/** Stand-in for the ad SDK's activity tracker. The SDK that records activities is absent, so there is none. */
public class WaitingActivity {

    public static Activity getCurrentActivity() {
        return null;
    }
}
