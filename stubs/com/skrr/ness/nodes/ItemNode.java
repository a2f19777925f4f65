package com.skrr.ness.nodes;

/** Stand-in for the ad SDK's item node; callers use it as a type only. */
public class ItemNode {
}
