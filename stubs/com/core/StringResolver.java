package com.core;

/**
 * Stand-in for the ad SDK's string resolver. It resolves nothing: the text comes back as given (the
 * tree's encoded literals are all empty).
 */
public class StringResolver {

    public static String resolve(String text) {
        return text;
    }
}
