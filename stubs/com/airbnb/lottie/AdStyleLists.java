package com.airbnb.lottie;

import com.skrr.ness.data.AdStyle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad SDK's obfuscated style lists for load and show; without the SDK both are empty. */
public class AdStyleLists {

    public static List<AdStyle> loadStyles() {
        return new ArrayList<>();
    }

    public static List<AdStyle> showStyles() {
        return new ArrayList<>();
    }
}
