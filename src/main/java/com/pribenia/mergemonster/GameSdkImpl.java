/*
 * Connects the game's GameController calls to Android services: ads from SdkInitializer, analytics
 * events, the store page, a feedback email, sharing and server time. Most entry points return at
 * once if the activity is gone. They then post their work to the UI thread and check the activity
 * again there, because destroy can clear it in between. Video ad results come back through the
 * VideoAdListener callback into finishVideoAd, which hands the stored point id to the listener.
 * Sharing saves a PNG and tries a Facebook link dialog; otherwise it opens a system chooser, whose
 * result arrives through onActivityResult.
 */
package com.pribenia.mergemonster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.badlogic.gdx.utils.ObjectMap;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ui.LayoutUtils;
import com.ully.android.AppFlags;
import com.ully.android.DeviceUtils;
import com.ully.android.UrlLauncher;
import com.ully.android.DebugLog;
import com.ully.android.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.SdkInitializer;
import unnamed.ErrorLog;
import unnamed.ServiceLocator;
import unnamed.EventFactory;
import unnamed.VideoAdListener;
import unnamed.ServerTime;
import unnamed.EventBuilder;

public class GameSdkImpl implements GameController, VideoAdListener {
    /**
     * Package-private and cleared by release. Callbacks read it when they run, not when they are
     * posted, so a release in between suppresses them.
     */
    GameCallback listener;

    /**
     * Filled once in the constructor, so checkFlag sees these values as they were at construction,
     * not later AppFlags changes.
     */
    private ObjectMap<String, Boolean> flags = new ObjectMap<>();
    /**
     * Set in the constructor from the package's first-install time, or 0 when no package info
     * comes back. It stays -1 if the lookup throws.
     */
    private long installTime = -1;
    private final String language;

    private AndroidLauncher activity;

    /**
     * -1 means no video ad is waiting for a result; showVideoAd sets it and finishVideoAd consumes
     * it.
     */
    private int pendingPointId = -1;
    private boolean bannerVisible = true;
    private ObjectMap<String, Object> sdkInfo = new ObjectMap<>();
    /**
     * Starts at 1 so the counter agrees with bannerVisible being true; each hide must be balanced
     * by a show before the banner counts as visible again.
     */
    private int bannerRefCount = 1;

    private final CallbackManager callbackManager;
    /**
     * Built on the first refreshParams call and reused for every later post.
     */
    private Runnable refreshTask;


    GameSdkImpl(AndroidLauncher activity) {
        this.activity = activity;
        flags.put("testmode", AppFlags.isEnabled("testmode"));
        flags.put("skipGuide", AppFlags.isEnabled("skipGuide"));
        flags.put("isLog", DebugLog.isEnabled());
        // Read once here; updateSdkInfo republishes this same value on every refresh.
        language = activity.getResources().getConfiguration().locale.getLanguage();
        if (installTime == -1) {
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                if (packageInfo != null) {
                    installTime = packageInfo.firstInstallTime;
                } else {
                    installTime = 0;
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        // Runs here so getParams already has both keys before the first refreshParams; this first
        // call happens on the constructing thread.
        updateSdkInfo();
        // Created once. onActivityResult must forward to it, or the Facebook share callbacks never
        // fire.
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Returns false after destroy nulls the activity. Callers check it before posting and again
     * inside the posted lambda.
     */
    boolean checkActivity() {
        if (activity == null) {
            if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "checkActivity false");
            return false;
        }
        return true;
    }

    @Override
    public void setListener(GameCallback listener) {
        this.listener = listener;
    }

    /**
     * Reference-counts visibility. From the starting count 1, hide gives 0 and the banner is
     * hidden; a second hide gives -1, and a later show gives 0, so it is still hidden; one more
     * show reaches 1 and shows it.
     */
    @Override
    public void setBannerVisible(final boolean visible) {
        if (visible) {
            bannerRefCount++;
        } else {
            bannerRefCount--;
        }
        // The count changes even when the activity is gone, so show and hide calls stay balanced
        // across that state.
        if (!checkActivity()) return;
        final boolean shouldShow = bannerRefCount > 0;
        // Only a real change between shown and hidden reaches the UI thread; repeated calls on the
        // same side of zero post nothing.
        if (bannerVisible != shouldShow) {
            bannerVisible = shouldShow;
            activity.runOnUiThread(() -> {
                if (!checkActivity()) return;
                if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "setBannerVisible :" + visible);
            });
        }
    }

    @Override
    public void showBanner(final int positionId) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "showBanner :" + positionId);
        });
    }

    @Override
    public void loadCardAd(final int scene) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "loadAd :" + scene);
            SdkInitializer.getAds().loadAd(scene);
        });
    }

    @Override
    public void showCardAd(final int scene) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            SdkInitializer.getAds().showCardAd(scene, activity);
        });
    }

    /**
     * Runs synchronously on the caller's thread, with no activity check.
     */
    @Override
    public boolean hasCardAdCache(int scene) {
        boolean result = SdkInitializer.getAds().hasCardAdCache(scene);
        if (DebugLog.isEnabled())
            DebugLog.log("GameSdkImpl", "hasCardAdCache :" + scene + ", result:" + result);
        return result;
    }

    /**
     * The load is posted asynchronously, and the method returns false whatever happens.
     */
    @Override
    public boolean loadRewardAd(int scene) {
        if (!checkActivity()) return false;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "loadRewardAd :" + scene);
            SdkInitializer.getAds().loadRewardAd(scene, activity);
        });

        return false;
    }

    @Override
    public boolean showVideoAd(int scene, int pointId) {
        if (!checkActivity()) return false;
        // Stored before posting, so the id is in place when the ad callback arrives. A second call
        // before that result replaces the pending id.
        pendingPointId = pointId;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            if (DebugLog.isEnabled())
                DebugLog.logDetail("GameSdkImpl", "showVideoAd :" + scene, ", pointId:" + pointId);
            // Passing this as the listener routes the ad's close result to onVideoClosed and then
            // to finishVideoAd.
            SdkInitializer.getAds().showVideoAd(scene, activity, this);

        });
        return false;
    }

    @Override
    public void logEvent(final String ebPoint) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl-logEvent", "key :" + ebPoint);
            EventFactory.getInstance()
                    .newEvent(ebPoint)
                    .send();
        });
    }


    @Override
    public void logEvent(final String ebPoint, final int param1) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (DebugLog.isEnabled())
                DebugLog.log("GameSdkImpl-logEvent", "key :" + ebPoint + ", param1 :" + param1);
            EventBuilder builder = EventFactory.getInstance()
                    .newEvent(ebPoint);
            // A single int goes under eb_key1; the two-int overload adds eb_key2.
            builder.params().put("eb_key1", param1);
            builder.send();
        });
    }


    @Override
    public void logEvent(final String ebPoint, final ObjectMap<String, ? extends Number> objectMap) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (DebugLog.isEnabled())
                DebugLog.log("GameSdkImpl-logEvent", "key :" + ebPoint + ", param1 :" + objectMap);
            EventBuilder builder
                    = EventFactory.getInstance().newValueEvent(ebPoint);
            for (ObjectMap.Entry<String, ? extends Number> entry : objectMap) {
                builder.params().putNumber(entry.key, entry.value);
            }
            builder.send();
        });
    }

    @Override
    public void logEvent(final String ebPoint, final int param1, final int param2) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (DebugLog.isEnabled())
                DebugLog.log("GameSdkImpl-logEvent", "key :" + ebPoint + ", param1 :" + param1 + ", param2 :" + param2);
            EventBuilder builder
                    = EventFactory.getInstance().newEvent(ebPoint);
            builder.params().put("eb_key1", param1);
            builder.params().put("eb_key2", param2);
            builder.send();

        });
    }

    @Override
    public boolean isReady() {
        // Asks the same secondary ads object that showConsentForm shows.
        return SdkInitializer.getSecondaryAds().isReady();
    }


    @Override
    public String getABJsonData(int serverId) {
        String json = null;
        if (1324 == serverId) {
            try {
                JsonHolder bean = ServiceLocator.getInstance().getBean(serverId, JsonHolder.class);
                if (DebugLog.isEnabled())
                    LayoutUtils.log("getABJsonData", new Object[]{"server_id:" + serverId + " ,bean ： " + bean});
                if (bean != null && bean.getJson() != null) {
                    if (DebugLog.isEnabled()) LayoutUtils.log("getABJsonData", new Object[]{"json:" + bean.getJson().toString()});
                    json = bean.getJson().toString();
                }
            } catch (Exception e) {
            }
        }
        return json;
    }

    public void onPause() {

    }


    @Override
    public void showConsentForm() {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            SdkInitializer.getSecondaryAds().show(activity);
        });
    }

    @Override
    public void openStorePage() {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            UrlLauncher.open(activity, "market://details?id=" + activity.getPackageName(), true);
        });
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getAppName(Context context) {
        String packageName = context.getPackageName();
        String name = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLog.log(e);
        }
        return name;
    }

    /**
     * Gives "unknown" if the lookup throws; a null versionName becomes the text "null" through the
     * concatenation.
     */
    public static String getAppVersion(Context context) {

        String version = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                version = packageInfo.versionName + "";
            }
        } catch (Exception e) {
        }

        return version;
    }

    @Override
    public void sendFeedback() {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {

            if (!checkActivity()) return;
            // 反馈邮件
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
                // App name and version are joined without a separator. For example, name "A" and
                // version "1.0" give a subject beginning "Feedback_A1.0_", followed by the model
                // (empty if missing) and the device info.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback_" + getAppName(activity) + getAppVersion(activity) + "_" + (TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL) + "_" + DeviceUtils.getDeviceInfo(activity));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // Any Throwable is swallowed here, so a device with no email app does not crash.
                activity.startActivity(Intent.createChooser(emailIntent, "Select email application."));
            } catch (Throwable t) {
            }

        });
    }


    /**
     * The default applies only to keys never stored. A stored false is returned as false even when
     * def is true.
     */
    @Override
    public boolean checkFlag(String flag, boolean def) {
        boolean val;
        if (flags.containsKey(flag)) {
            val = flags.get(flag);
        } else {
            val = def;
        }
        return val;
    }

    @Override
    public void refreshParams() {
        if (!checkActivity()) return;
        if (refreshTask == null) {
            // The lambda checks the activity again, because a destroy can happen between posting
            // and running.
            refreshTask = () -> {
                if (!checkActivity()) return;
                updateSdkInfo();
            };

        }
        activity.runOnUiThread(refreshTask);
    }

    /**
     * Puts the same two keys on every call, so refreshes overwrite values rather than add entries.
     */
    void updateSdkInfo() {
        boolean isNetworkOK = NetworkUtils.isNetworkAvailable(activity);
        sdkInfo.put("isNetworkOK", isNetworkOK);
        sdkInfo.put("language", language);
    }

    @Override
    public ObjectMap<String, Object> getParams() {
        // Returns the live map, not a copy, so a caller holding it sees values change after
        // refreshParams.
        return sdkInfo;
    }

    /**
     * Calls onRelease and then nulls the listener, so a second call does nothing, and later share
     * and video callbacks find no listener.
     */
    public void release() {
        // 关闭主场景
        if (listener != null) {
            listener.onRelease();
            listener = null;
        }
    }

    /** Called once the game view is set up. The SDK objects come from SdkInitializer, so there is nothing to start here. */
    public void start() {
    }

    /** Releases the listener and the activity; later calls find no activity and do nothing. */
    public void destroy() {
        release();
        activity = null;
    }

    boolean hasListener() {
        if (listener == null) {
            if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "checkHelper false");
            return false;
        }
        return true;
    }

    /**
     * Consumes the pending point id once. For example, after showVideoAd(s, 7), a close with
     * closed=false posts onVideoClosed(7, "finish"); any further callback finds -1 and returns.
     */
    public void finishVideoAd(String state) {
        if (pendingPointId == -1) return;
        final int pointId = pendingPointId;
        // Cleared before the activity check, so even when the activity is gone the id is not left
        // pending.
        pendingPointId = -1;
        if (!checkActivity()) return;
        if (DebugLog.isEnabled())
            DebugLog.log("GameSdkImpl", "checkVideoAdFinish :" + pointId + ", state:" + state);
        // Posted through the activity's postRunnable rather than runOnUiThread; the listener is
        // checked when the runnable runs.
        activity.postRunnable(() -> {
            if (!hasListener()) return;
            listener.onVideoClosed(pointId, state);
        });
    }

    @Override
    public void setText(String productId, final String skuType) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;

        });
        if (DebugLog.isEnabled())
            DebugLog.log("GameSdkImpl", "recharge :" + productId + ", skuType:" + skuType);
    }

    @Override
    public void finish() {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;

        });
        if (DebugLog.isEnabled()) DebugLog.log("GameSdkImpl", "queryPurchases");
    }


    /**
     * Returns false when the dialog cannot show link content, so shareImage falls back to sharing
     * the screenshot. Success reports tag 1, cancel returns to the main scene, and an error falls
     * back to the screenshot share.
     */
    boolean shareLinkFacebook(String fileUrl, int[] pixels, int width, int height) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.monster.parkour.run&referrer=utm_source%3Dself_buy%26utm_campaign%3DshareTJ");
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(uri)
                    .setQuote("Monster Factory")
                    .build();
            // 以activity实例创建ShareDialog
            ShareDialog shareDialog = new ShareDialog(activity);
            // ShareDialog注册callbackManager，添加ShareDialog的回调
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (DebugLog.isEnabled()) DebugLog.log("ShareDialog", "onSuccess");
                    notifyShareResult(1);
                }

                @Override
                public void onCancel() {
                    if (DebugLog.isEnabled()) DebugLog.log("ShareDialog", "onCancel");
                    notifyShareCancel();
                }

                @Override
                public void onError(FacebookException e) {
                    if (DebugLog.isEnabled()) DebugLog.log("ShareDialog", "onError" + e.toString());
                    // The error may arrive after destroy; without this guard the fallback would
                    // use a null activity.
                    if (activity != null) {
                        activity.runOnUiThread(() -> shareScreenshot());
                    }
                }
            });
            shareDialog.show(linkContent);
            return true;
        }
        return false;
    }

    /**
     * Returns false only when no directory is available. It returns true even if the chooser fails
     * to start, and it relies on saveBitmap having already written the file.
     */
    boolean shareScreenshot() {
        File dir = getShareDir();
        if (dir == null) return false;
        // Must match the file name shareImage passes to saveBitmap.
        File file = new File(dir, "share_output.png");
        Uri uri = Build.VERSION.SDK_INT >= 24 ? android.support.v4.content.FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file) : Uri.fromFile(file);
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            Intent shareChooser = Intent.createChooser(shareIntent, "MonsterFactory");
            // onActivityResult matches this request code to report share tag 2.
            activity.startActivityForResult(shareChooser, 12014);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        return true;
    }

    /**
     * Tries external files, then external cache, then internal files, then the OBB directory,
     * logging each failure. It returns null only if all four give nothing. saveBitmap and
     * shareScreenshot both resolve through it, so they agree on the directory while storage state
     * is unchanged.
     */
    private File getShareDir() {
        File dir = null;
        try {
            dir = activity.getExternalFilesDir(null);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        if (dir == null) {
            try {
                dir = activity.getExternalCacheDir();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        if (dir == null) {
            try {
                dir = activity.getFilesDir();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        if (dir == null) {
            try {
                dir = activity.getObbDir();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
        return dir;
    }


    /**
     * Fails without telling the caller. Any exception, including pixels too short for width times
     * height, is logged, and when no directory exists it returns without writing; the finally
     * block still runs, with fos still null.
     */
    void saveBitmap(int[] pixels, int width, int height, String fileName) {
        FileOutputStream fos = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] arr = baos.toByteArray();
            File dir = getShareDir();
            if (dir == null) return;
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            fos.write(arr);
            fos.flush();
        } catch (Exception e) {
            ErrorLog.log(e);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    ErrorLog.log(e);
                }
        }
    }

    @Override
    public void shareImage(int[] pixels, int width, int height) {
        if (!checkActivity()) return;
        activity.runOnUiThread(() -> {
            if (!checkActivity()) return;
            try {
                saveBitmap(pixels, width, height, "share_output.png");
                // The file is saved first so the screenshot fallback can find it; the Facebook
                // path shares only the link.
                if (!shareLinkFacebook("null", pixels, width, height)) {
                    shareScreenshot();
                }
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        });
    }

    /**
     * In test mode it uses the device clock; otherwise it uses server time once synced, and -1
     * before the first sync.
     */
    @Override
    public long getTimestamp() {
        if (AppFlags.isEnabled("testmode")) {
            return System.currentTimeMillis();
        } else if (ServerTime.getInstance().isSynced()) {
            return ServerTime.getInstance().getTime();
        }
        return -1;
    }

    @Override
    public boolean isBannerLoaded(int x) {
        return false;
    }

    @Override
    public GameCallback getListener() {
        return null;
    }

    @Override
    public void stop() {
    }

    public void onActivityResult(int requestCode, int result, Intent data) {
        try {
            if (callbackManager != null) {
                // Forwarding first lets the Facebook dialog deliver onSuccess, onCancel or
                // onError.
                callbackManager.onActivityResult(requestCode, result, data);
            }
            // 分享之后回调到这里
            if (requestCode == 12014) {
                // Reports tag 2 for the chooser whatever the result code, while a Facebook success
                // reports tag 1.
                notifyShareResult(2);
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    void notifyShareResult(int tag) {
        if (listener != null) {
            listener.onShareResult(tag);
        }
    }

    void notifyShareCancel() {
        if (listener != null) {
            listener.onShareCancel();
        }
    }

    @Override
    public void onVideoClosed(boolean closed) {
        // false maps to "finish" and true maps to "load_failed", which are the only two states the
        // listener receives.
        if (closed == false)
            finishVideoAd("finish");
        else
            finishVideoAd("load_failed");

    }
}
