package unnamed;

import com.google.android.gms.ads.AdView;
import com.skrr.ness.data.AdStyle;

public class AdmobBannerHolder extends AdHolder<AdView> {

    public AdmobBannerHolder(AdView adView) {
        style = AdStyle.admob_banner;
        ad = adView;
    }

    @Override
    public Object getAd() {
        return getAdView();
    }

    public AdView getAdView() {
        return ad;
    }

    @Override
    public void destroy() {
        AdView adView = getAdView();

        if (adView == null) return;

        adView.destroy();
    }
}
