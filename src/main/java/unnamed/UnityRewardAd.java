/*
 * Reward-ad holder that shows a Unity ad for a placement id in an activity; it holds nothing to
 * release on destroy.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.skrr.ness.data.AdStyle;
import com.skrr.ness.request.base.WaitingActivity;
import com.unity3d.ads.UnityAds;

public class UnityRewardAd extends AdHolder<UnityAds> {

    public String placementId;
    public Activity activity;

    @Override
    public Object getAd() {
        return getUnityAd();
    }

    public UnityRewardAd(String placementId, Activity activity){
        this.placementId = placementId;
        this.activity = activity;
        style = AdStyle.unity_rewards_vedio;
    }

    @Override
    public void destroy(){

    }

    @Override
    public boolean show(){
        boolean ret = true;
        // Falls back to the current activity only when none was passed, and keeps it for later
        // calls.
        if (activity == null) {
            activity = WaitingActivity.getCurrentActivity();
        }
        // Returns false without showing when the placement id is null or empty; true only means
        // the show call was made.
        if (!TextUtils.isEmpty(placementId)) {
            UnityAds.show(activity, placementId);
        } else {
            ret = false;
        }
        return ret;
    }

    public UnityAds getUnityAd(){
        return this.ad;
    }
}
