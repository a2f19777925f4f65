package unnamed;

import android.content.Context;

import com.core.R;
import com.mopub.mobileads.AdConfig;
import com.mopub.mobileads.d;
import com.mopub.mobileads.e;
import com.skrr.ness.data.AdStyle;

import java.util.List;

/**
 * The base class for all ad loaders.
 */
public abstract class AdLoaderBase {

    public static final String LOG_TAG = com.bumptech.glide.load.engine.bitmap_recycle.AdLogTags.AD_LOADER;

    /**
     * The ad config that fetched for this ad placement id .
     */
    protected AdConfig adConfig;

    /**
     * The type of ad.
     */
    protected int adType;

    /**
     * The placement id for this ad loader.
     */
    protected int placementId;

    /**
     * The primary and secondary ad handler classes
     */
    protected Class<?> primaryAdClass, secondaryAdClass;

    /**
     * The application context
     */
    protected Context appContext;

    /**
     * Should this be a pre load ad
     */
    protected boolean preload;

    protected int adLayoutId;

    /**
     * The ad slot for this ad.
     */
    protected int adSlot;

    /**
     * Ad styles used when loading and when showing
     */
    protected List<AdStyle> loadStyles, showStyles;

    /**
     * Listeners for loading and showing ad results
     */
    private AdEventListener loadListener, showListener;

    /**
     * Constructor class for base ad loader
     */
    protected AdLoaderBase() {
        appContext = com.facebook.internal.SdkHolder.getAppContext();
    }

    /**
     * Checks if this ad type is enabled; requests are only reported when it is.
     *
     * @return false by default
     */
    protected boolean isAdEnabled() {
        return false;
    }

    /**
     * Tries to load the ad
     *
     * @return true if an ad can be loaded, otherwise false
     */
    protected boolean tryLoad(Context context) {
        if (!isAdAvailable()) {
            return false;
        }

        if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (loadListener == null) {
            loadListener = new AdEventListener() {
                @Override
                public void onAdRequest(AdUnit adUnit) {
                    reportRequest();
                }

                @Override
                public void onAdFinish(boolean shown, AdUnit adUnit, AdResult adResult) {
                    onAdFinished();
                }

                @Override
                public void onAdClick(AdUnit adUnit, AdResult adResult) {
                    showLoadingOverlay(adResult, appContext, adConfig);
                }

                @Override
                public void onAdShow(AdUnit unit, AdResult result) {
                    if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
                    if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
                    onAdShown(result, appContext);
                }

                };
        }

        if (com.ully.android.DebugLog.isEnabled()) {
            com.ully.android.DebugLog.log(LOG_TAG, com.core.StringDecoder.decode("") + adType);
        }
        boolean success = com.airbnb.lottie.AdRequests.load(adType, adConfig, loadListener, loadStyles, placementId, adLayoutId, appContext);
        if (success) {
            if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
            if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
            showAd(context);
        }

        return success;
    }

    /**
     * Reports the ad request event.
     */
    protected void reportRequest() {
        if (isAdEnabled()) {
            d.a(adType + com.core.StringDecoder.decode(""));
        }
    }

    /**
     * Checks if this ad is available
     *
     * @return true if we can try to load an ad for this ad type.
     */
    protected boolean isAdAvailable() {
        if (!com.airbnb.lottie.eBMUU.VcSAj(adType)) {
            if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""), d.b);
            if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""), d.b);
            return false;
        }

        if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (!com.airbnb.lottie.eBMUU.VcSAj(appContext, adType)) {
            return false;
        }

        if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));

        return true;
    }

    /**
     * Checks if this ad can be loaded.
     *
     * @return true if ads are enabled and we can load ads
     */
    protected boolean startLoad() {
        if (adType == 22005 || adType == 22006 || adType == 22009 || adType == 22010) {
            if (adType == 22005 || adType == 22006) {
                com.airbnb.lottie.EFvTr.rtLVY(com.core.StringDecoder.decode(""));
                if (com.airbnb.lottie.MKVwE.ETYjS(appContext)) {
                    return false;
                }

                if (adType == 22005 || adType == 22006) {
                    com.airbnb.lottie.EFvTr.rtLVY(com.core.StringDecoder.decode(""));
                }
            }

            if (adType == 22009 || adType == 22010) {
                com.airbnb.lottie.EFvTr.rtLVY(com.core.StringDecoder.decode(""));
                if (com.airbnb.lottie.MKVwE.ETYjS(appContext)) {
                    return false;
                }

                if (adType == 22009 || adType == 22010) {
                    com.airbnb.lottie.EFvTr.rtLVY(com.core.StringDecoder.decode(""));
                }
            }
        }

        if (checkAdPreconditions()) {
            if (com.ully.android.DebugLog.isEnabled()) {
                com.ully.android.DebugLog.log(LOG_TAG, com.core.StringDecoder.decode("") + adType);
            }

            return com.airbnb.lottie.AdLoadStarter.startLoad(appContext, adType, adConfig, primaryAdClass, secondaryAdClass, preload, adSlot);
        }

        return false;
    }

    /**
     * Checks the preconditions to see if we can start loading this ad.
     *
     * @return true if all preconditions are satisfied
     */
    protected boolean checkAdPreconditions() {
        if (!com.airbnb.lottie.eBMUU.rtLVY(appContext, adType)) {
            return false;
        }

        if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));

        if (!com.airbnb.lottie.eBMUU.ETYjS(adType)) {
            if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""), d.c);
            if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""), d.c);
            return false;
        }
        if (adType == 22007) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));
        if (adType == 22005) com.airbnb.lottie.RpDVu.rtLVY(com.core.StringDecoder.decode(""));

        return true;
    }

    /**
     * Releases the ad for the specified ad slot.
     *
     * @param adSlot The ad slot
     */
    protected void releaseAd(int adSlot, Context context) {
        if (com.airbnb.lottie.eBMUU.rtLVY(adSlot, context)) {
            if (com.ully.android.DebugLog.isEnabled()) {
                com.ully.android.DebugLog.log(LOG_TAG, com.core.StringDecoder.decode(""));
            }
            com.bumptech.glide.load.engine.bitmap_recycle.AdSlots.release(adSlot);
        }
    }

    /**
     * Gets the ad config for this loader
     */
    public AdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * Called when the ad has finished.
     */
    protected void onAdFinished() {
        if (com.ully.android.DebugLog.isEnabled()) {
            com.ully.android.DebugLog.log(LOG_TAG, com.core.StringDecoder.decode("") + adType);
        }
    }

    /**
     * Called after a positive placement id has been configured.
     */
    protected void onReady() {

    }

    /**
     * Sets the placement to load this ad.
     */
    public void configure(int placementId, Class<?> primaryAdHandler, Class<?> secondaryAdHandler, boolean preLoad) {
        this.placementId = placementId;
        this.primaryAdClass = primaryAdHandler;
        this.secondaryAdClass = secondaryAdHandler;
        this.preload = preLoad;

        if (placementId > 0) {
            onReady();
        }
    }

    /**
     * Fetches the ad config for the placement id
     *
     * @return true if the placement id passed the check, otherwise false.
     */
    protected boolean fetchAdConfig() {
        if (!com.airbnb.lottie.eBMUU.rtLVY(placementId)) {
            return false;
        }

        adConfig = ConfigRegistry.getInstance().get(placementId, AdConfig.class);

        return true;
    }

    /**
     * Called when an ad was shown.
     *
     * @param result Ad result
     */
    protected void onAdShown(AdResult result, Context context) {
        if (result.getHolder().style.isAdmobAd() || result.getHolder().style.isFbAd()) {
            long delay = (long) (300 * Math.random() + 1200);
            e.a(context, delay);
        }

        d.a(adType + com.core.StringDecoder.decode(""));
    }

    /**
     * Shows the js loading layout when an AdMob or Facebook ad was clicked.
     *
     * @param result The clicked ad result
     */
    protected void showLoadingOverlay(AdResult result, Context context, AdConfig config) {
        if (result.getHolder().style.isFbAd() || result.getHolder().style.isAdmobAd()) {
            long delay = config != null ? config.getLoadingSeconds() * 1000L : 0;
            e.a(context, delay, R.layout.js_loading_layout, 0, R.id.ad_loading, com.core.StringDecoder.decode(""));
        }
    }

    /**
     * Shows the ad and delegates the ad results
     *
     * @param context the context to display the ad on
     */
    private void showAd(Context context) {
        if (com.airbnb.lottie.eBMUU.rtLVY(context)) {
            if (showListener == null) {
                showListener = new AdEventListener() {
                    @Override
                    public void onAdShow(AdUnit unit, AdResult adResult) {
                        onAdShown(adResult, appContext);
                    }

                    @Override
                    public void onAdClick(AdUnit unit, AdResult adResult) {
                        showLoadingOverlay(adResult, appContext, adConfig);
                    }

                    @Override
                    public void onAdClose(AdUnit unit, AdResult adResult) {
                        releaseAd(adSlot, appContext);
                    }

                };
                if (com.ully.android.DebugLog.isEnabled()) {
                    com.ully.android.DebugLog.log(LOG_TAG, com.core.StringDecoder.decode("") + adType);
                }
            }

            com.airbnb.lottie.AdRequests.show(adSlot, adConfig, showListener, showStyles, placementId);
        }
    }

}
