/*
 * Wraps one network ad with its style. Subclasses expose the ad, release it in destroy, and may
 * override show.
 */
package unnamed;

import com.skrr.ness.data.AdStyle;

/**
 * Holds one loaded ad of a network together with its style.
 *
 * @param <T> the network's ad type
 */
public abstract class AdHolder<T> {

    public AdStyle style;

    public T ad;

    public abstract Object getAd();

    public abstract void destroy();

    /**
     * Shows an ad that needs an explicit show call. Holders of ads shown by their own views keep
     * false.
     */
    public boolean show() {
        return false;
    }
}
