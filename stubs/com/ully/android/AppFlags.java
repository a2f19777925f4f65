package com.ully.android;

/**
 * Stand-in for the utility SDK's launch flags. A flag is on when the system property of its name is
 * "true", e.g. {@code -Dtestmode=true} on the start command or {@code System.setProperty} in a test.
 */
public class AppFlags {

    public static boolean isEnabled(String name) {
        return Boolean.parseBoolean(System.getProperty(name));
    }
}
