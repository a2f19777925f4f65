package com.airbnb.lottie;

/** Stand-in for Lottie's obfuscated composition type; the parsers only pass it along. */
public class GFIEJ {
}
