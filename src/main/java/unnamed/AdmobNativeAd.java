/*
 * Keeps a native app-install ad in the base holder's ad field, tags it with the admob_native
 * style, and releases the ad when the holder is destroyed.
 */
package unnamed;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.skrr.ness.data.AdStyle;

public class AdmobNativeAd extends AdHolder<NativeAppInstallAd> {
    
    @Override
    public Object getAd() {
        return getNativeAppInstallAd();
    }

    public AdmobNativeAd(NativeAppInstallAd ad) {
        super();
        style = AdStyle.admob_native;
        this.ad = ad;
    }
    
    public NativeAppInstallAd getNativeAppInstallAd(){
        return this.ad;
    }

    @Override
    public void destroy() {
        NativeAppInstallAd ad = getNativeAppInstallAd();
        // A holder built with a null ad skips the destroy call.
        if (ad != null) {
            ad.destroy();
        }
    }
}
