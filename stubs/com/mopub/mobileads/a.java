package com.mopub.mobileads;

/** Stand-in for the ad SDK's obfuscated per-placement ad config. */
public class a {

    private int enabled;
    private int loadingSeconds;

    /** 1 when the ad is switched on. */
    public int q() {
        return enabled;
    }

    /** Seconds the loading overlay stays after a click. */
    public int t() {
        return loadingSeconds;
    }
}
