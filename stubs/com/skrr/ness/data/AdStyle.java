package com.skrr.ness.data;

/** Stand-in for the ad SDK's ad styles (the network and format of an ad). */
public enum AdStyle {
    admob_banner,
    admob_native,
    fb_native,
    unity_rewards_vedio;

    public boolean isAdmobAd() {
        return this == admob_banner || this == admob_native;
    }

    public boolean isFbAd() {
        return this == fb_native;
    }
}
