/*
 * Callback base with a hook for an ad request and for the show, click, close and finish of its
 * result; finish also says whether the ad was shown.
 */
package unnamed;

/**
 * Receives the steps of one ad request. Every step does nothing by default, so a listener overrides
 * only the steps it needs.
 */
public abstract class AdEventListener {

    public void onAdRequest(AdUnit adUnit) {
    }

    public void onAdFinish(boolean shown, AdUnit adUnit, AdResult adResult) {
    }

    public void onAdClick(AdUnit adUnit, AdResult adResult) {
    }

    public void onAdShow(AdUnit adUnit, AdResult adResult) {
    }

    public void onAdClose(AdUnit adUnit, AdResult adResult) {
    }
}
