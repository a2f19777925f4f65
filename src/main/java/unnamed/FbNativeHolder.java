package unnamed;

import com.facebook.ads.NativeAd;
import com.skrr.ness.data.AdStyle;

public class FbNativeHolder extends AdHolder<NativeAd> {

    public FbNativeHolder(NativeAd facebookNativeAd) {
        style = AdStyle.fb_native;
        ad = facebookNativeAd;
    }

    @Override
    public Object getAd() {
        return getNativeAd();
    }

    public NativeAd getNativeAd() {
        return ad;
    }

    @Override
    public void destroy() {
        NativeAd ad = getNativeAd();
        if (ad != null) {
            ad.destroy();
        }
    }
}
