package com.skrr.ness.data;

/** Stand-in for the ad SDK's ad request parameters; callers use it as a type only. */
public class AdParams {
}
