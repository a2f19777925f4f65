/*
 * Declares what an ad provider supplies: checking whether a style is allowed, and loading,
 * creating, showing and wrapping an ad.
 */
package unnamed;

import android.content.Context;

import com.skrr.ness.data.AdParams;
import com.skrr.ness.data.AdStyle;

import java.util.List;

public interface AdManager {

    boolean isAllowed(List<AdStyle> allowedAds, AdStyle style);

    void loadAd(Context context, AdParams params, final AdLoadCallback callback);

    void showAd(AdParams params, final AdInfo adInfo);

    AdInfo createAd(AdParams params);

    AdWrapper wrapAd(AdInfo ad);
}
