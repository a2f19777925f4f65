package com.ully.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the utility SDK's URL opener: starts the VIEW Intent for the URL, in a new task when
 * asked or when the context is not an Activity.
 */
public class UrlLauncher {

    public static void open(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (DebugLog.isEnabled()) DebugLog.log("UrlLauncher", "no app for " + url);
        }
    }
}
