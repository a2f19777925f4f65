package com.bumptech.glide.request;

/**
 * Stand-in for an obfuscated settings object in Glide's package that the ad code reads; the flag turns
 * one-time ad marks on.
 */
public class rtLVY {

    public boolean rtLVY_3;
}
