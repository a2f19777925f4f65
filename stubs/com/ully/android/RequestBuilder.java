package com.ully.android;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Stand-in for the utility SDK's request helper of the config service: the basic device info, the
 * headers and the form body of a request.
 */
public class RequestBuilder {

    private static final String FORM = "application/x-www-form-urlencoded";

    public static JSONObject buildBasicInfo(Context context, int versionCode, String exid, String phoneId,
            String gaid, String goodRank, String lpkid) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("pkg", context.getPackageName());
        info.put("version_code", versionCode);
        info.put("os_version", Build.VERSION.SDK_INT);
        info.put("exid", exid);
        info.put("phone_id", phoneId);
        info.put("gaid", gaid);
        info.put("good_rank", goodRank);
        info.put("lpkid", lpkid);
        return info;
    }

    public static Headers buildHeaders(String body, boolean encrypted) {
        return Headers.of("content-type", FORM);
    }

    public static RequestBody buildBody(String body) {
        return RequestBody.create(MediaType.parse(FORM), body);
    }
}
