package com.airbnb.lottie;

/** Stand-in for Lottie's composition type; the parsers only pass it along. */
public class LottieComposition {
}
