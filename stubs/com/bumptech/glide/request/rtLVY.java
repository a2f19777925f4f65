package com.bumptech.glide.request;

/** Stand-in for an obfuscated settings object of the ad SDK; the flag turns one-time ad marks on. */
public class rtLVY {

    public boolean rtLVY_3;
}
