package com.skrr.ness.data;

/** Stand-in for the ad SDK's data item; callers use it as a type only. */
public class DataItem {
}
