package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads SDK's entry point and the ad objects it hands out. Nothing is fetched or
 * shown: an ad counts as loaded once asked for, a card ad is used up when shown, and a rewarded
 * video reports itself watched through, or failed to load after {@link Ads#setVideoLoadFails}
 * (a test's own call). The application's init gives fresh ad objects and syncs the server clock.
 */
public class SdkInitializer {
    private static final SdkInitializer instance = new SdkInitializer();
    private static final SdkInitializer initializer = new SdkInitializer();
    private static Ads ads = new Ads();
    private static SecondaryAds secondaryAds = new SecondaryAds();

    /** Nothing to set up before the application is created. */
    public static void init(Context base) {
    }

    public static void init(Context appContext, Application application) {
        ads = new Ads();
        secondaryAds = new SecondaryAds();
        ServerTime.getInstance().synced = true;
    }

    public static SdkInitializer getInstance() {
        return instance;
    }

    public static SdkInitializer getInitializer() {
        return initializer;
    }

    public static Ads getAds() {
        return ads;
    }

    public static SecondaryAds getSecondaryAds() {
        return secondaryAds;
    }

    /** No launch is taken over by an ad here. */
    public boolean intercept(Activity activity, boolean launch) {
        return false;
    }

    /** Nothing is set up per activity. */
    public void init(Activity activity) {
    }

    /** No banner is shown here. */
    public void showBanner(int id, ViewGroup container) {
    }

    /** Card (interstitial) and rewarded-video ads. */
    public static class Ads {
        private final Set<Integer> cardCache = new HashSet<>();
        private final Set<Integer> videoCache = new HashSet<>();
        private boolean videoLoadFails;

        public void setVideoLoadFails(boolean fails) {
            videoLoadFails = fails;
        }

        public void loadAd(int scene) {
            cardCache.add(scene);
        }

        public boolean hasCardAdCache(int scene) {
            return cardCache.contains(scene);
        }

        public void showCardAd(int scene, Activity activity) {
            cardCache.remove(scene);
        }

        public void loadRewardAd(int scene, Activity activity) {
            if (!videoLoadFails) videoCache.add(scene);
        }

        /** Loads the video if needed, then reports it closed: watched through, or failed to load. */
        public void showVideoAd(int scene, Activity activity, VideoAdListener listener) {
            loadRewardAd(scene, activity);
            boolean failed = !videoCache.remove(scene);
            listener.onVideoClosed(failed);
        }
    }

    /** The consent (GDPR) form: no consent is pending in this build, and showing it shows nothing. */
    public static class SecondaryAds {
        /** How many times the form was asked for. */
        public int shown;

        public boolean isReady() {
            return true;
        }

        public void show(Activity activity) {
            shown++;
        }
    }
}
