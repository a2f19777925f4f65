package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog. This build has no Facebook app or SDK to share
 * through, so no content can be shown and show reports an error to the registered callback.
 */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        // Always false, whatever the type, unlike the SDK.
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback != null) {
            // Reports an error instead of opening the share dialog.
            callback.onError(new FacebookException("Facebook share is not available"));
        }
    }
}
