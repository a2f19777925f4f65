package unnamed;

/**
 * A helper class defining keys and logic to work with shown ad flags.
 */
public class AdShownFlags {
    public static final String LOG_TAG = com.skrr.ness.StringDecoder.decode("");

    public static final String KEY_SPLASH_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_BANNER_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_NATIVE_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_REWARD_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_INTERSTITIAL_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_VIDEO_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_OFFER_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_POPUP_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_EXIT_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_RATE_SHOWN = com.skrr.ness.StringDecoder.decode(""),
            KEY_TIP_SHOWN = com.skrr.ness.StringDecoder.decode("");

    public static final String KEY_RESET_MARK = com.skrr.ness.StringDecoder.decode("");

    public static void markShown(String flagKey) {
        com.bumptech.glide.request.AdSettings settings = com.facebook.internal.SdkHolder.getSettings();
        if (settings != null && settings.shownFlagsOn) {
            resetShownFlags(); // ensure reset if need

            if (PrefsStore.getBoolean(flagKey, false)) {
                return;
            }

            if (com.ully.android.DebugLog.isEnabled()) {
                com.ully.android.DebugLog.log(LOG_TAG, com.skrr.ness.StringDecoder.decode("") + flagKey);
            }
            PrefsStore.putBoolean(flagKey, true);
            EventTracker.getInstance()
                    .event(flagKey)
                    .send();
        } else {
            if (com.ully.android.DebugLog.isEnabled()) {
                com.ully.android.DebugLog.log(LOG_TAG, com.skrr.ness.StringDecoder.decode("") + flagKey);
            }
        }
    }

    public static void resetShownFlags() {
        if (PrefsStore.isSet(KEY_RESET_MARK)) {
            return; // already reset
        }

        PrefsStore.putBoolean(KEY_SPLASH_SHOWN, false);
        PrefsStore.putBoolean(KEY_BANNER_SHOWN, false);
        PrefsStore.putBoolean(KEY_NATIVE_SHOWN, false);
        PrefsStore.putBoolean(KEY_REWARD_SHOWN, false);
        PrefsStore.putBoolean(KEY_INTERSTITIAL_SHOWN, false);
        PrefsStore.putBoolean(KEY_VIDEO_SHOWN, false);
        PrefsStore.putBoolean(KEY_OFFER_SHOWN, false);
        PrefsStore.putBoolean(KEY_POPUP_SHOWN, false);
        PrefsStore.putBoolean(KEY_EXIT_SHOWN, false);
        PrefsStore.putBoolean(KEY_RATE_SHOWN, false);
        PrefsStore.putBoolean(KEY_TIP_SHOWN, false);
        PrefsStore.putBoolean(KEY_RESET_MARK, true);
    }
}
