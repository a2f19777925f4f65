package com.bumptech.glide.request;

/**
 * Stand-in for an obfuscated settings object in Glide's package that the ad code reads; the flag turns
 * one-time ad marks on.
 */
public class AdSettings {

    public boolean shownFlagsOn;
}
