package com.airbnb.lottie;

/** Stand-in for an obfuscated class of the ad SDK that traces ad steps; the trace is dropped. */
public class EFvTr {

    public static void rtLVY(String step) {
    }
}
