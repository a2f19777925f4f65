package com.mopub.mobileads;

/** Stand-in for the ad SDK's obfuscated per-placement ad config. */
public class AdConfig {

    private int enabled;
    private int loadingSeconds;

    /** 1 when the ad is switched on. */
    public int getEnabled() {
        return enabled;
    }

    /** Seconds the loading overlay stays after a click. */
    public int getLoadingSeconds() {
        return loadingSeconds;
    }
}
