package com.mopub.mobileads;

/** Stand-in for the ad SDK's obfuscated event reporter and its reason codes; reports are dropped. */
public class d {

    public static final int b = 1;
    public static final int c = 2;

    public static void a(String event) {
    }
}
