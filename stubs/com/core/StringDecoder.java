package com.core;

/**
 * Stand-in for the ad SDK's string decoder. It decodes nothing: the text comes back as given (the
 * tree's encoded literals are all empty).
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
