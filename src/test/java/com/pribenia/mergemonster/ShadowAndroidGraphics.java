/*
 * Robolectric shadow whose checkGL20 always answers true, so the libGDX Android backend can start
 * its graphics inside JVM tests.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Skips libGDX's EGL probe, which needs the device's native EGL. */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
