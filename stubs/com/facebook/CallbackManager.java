package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. No Facebook activity is ever started here, so
 * no activity result belongs to it.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false; the SDK's dispatches registered callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
