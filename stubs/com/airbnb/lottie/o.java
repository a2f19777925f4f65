package com.airbnb.lottie;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's obfuscated app lifecycle registry: it keeps the listeners registered for
 * its three events. Nothing here raises the events.
 */
public class o {

    public interface GFIEJ {
        void GFIEJ();
    }

    public interface OWrhG {
        void ETYjS();
    }

    public interface wVgPr {
        void VcSAj();
    }

    private static final o INSTANCE = new o();

    private final List<Object> listeners = new ArrayList<>();

    public static o rtLVY() {
        return INSTANCE;
    }

    public void rtLVY(GFIEJ listener) {
        listeners.add(listener);
    }

    public void rtLVY(OWrhG listener) {
        listeners.add(listener);
    }

    public void rtLVY(wVgPr listener) {
        listeners.add(listener);
    }
}
