/*
 * Builds an encrypted, form-posted JSON request for a set of config ids plus device basic info,
 * sends it asynchronously, and hands the decrypted reply or an error class name to the
 * ConfigCallback. fetchConfigs skips ids already in flight by recording them in requestingIds, and
 * both OkHttp callbacks release them again when the call ends. On a transport failure it calls
 * itself again, up to three times, through the shared retryCount, choosing the endpoint from the
 * exception kind and testMode, and then reports onError. StatusInterceptor watches every response
 * from this client and reports non-success HTTP statuses without changing the response.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import com.ully.android.DebugLog;
import com.ully.android.DeviceUtil;
import com.ully.android.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {

    private okhttp3.OkHttpClient httpClient;
    private int versionCode;
    private ConfigCallback callback;
    private Context context;

    /**
     * Counts consecutive failed attempts for every call made through this instance, not per
     * request. It is reset to 0 on any response and after the final onError.
     */
    private int retryCount;

    /**
     * Only consulted when choosing a retry endpoint. The first attempt always uses the url the
     * caller passes in.
     */
    private boolean testMode;

    /**
     * Ids are stored as strings built with "" + id, so contains and remove must use the same
     * string form. An Integer would never match them.
     */
    private Vector requestingIds = new Vector();

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public ConfigFetcher(Context context, ConfigCallback callback) {
        versionCode = DeviceUtil.getVersionCode(context);
        this.context = context;
        this.callback = callback;
        // The interceptor is added as an application interceptor, so it sees each final response
        // once. All three timeouts are 30 seconds.
        httpClient = new okhttp3.OkHttpClient.Builder()
                .addInterceptor(new StatusInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * sIds and forceRequest are passed unchanged to every callback, including ids that were
     * skipped because they were already in flight. The request runs on OkHttp's threads, so
     * callbacks arrive off the caller's thread.
     */
    public void fetchConfigs(final int[] sIds, String url, final boolean forceRequest) {
        String requestBodyStr = "";
        final ArrayList<Integer> resultIDs = new ArrayList<>();
        okhttp3.Request.Builder request = new okhttp3.Request.Builder();
        request.url(url).header("content-type", "application/x-www-form-urlencoded");

        JSONObject body;
        try {
            body = new JSONObject();
            JSONArray ids = new JSONArray();
            for (int id : sIds) {
                // Example: sIds {5, 7} with "5" still pending logs id 5 and sends only 7, so
                // resultIDs becomes [7].
                if (requestingIds.contains("" + id)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("ABTest", "业务id：" + id + "--" + "正在请求");
                    }
                } else {
                    try {
                        requestingIds.add("" + id);
                        resultIDs.add(id);
                    } catch (Exception e) {
                    }
                    ids.put(id);
                }
            }

            // When every id is already in flight, nothing is sent and the callback is never
            // invoked for this call.
            if (ids.length() == 0) {
                return;
            }

            body.put("server_ids", ids);
            String exid = "";
            String phone_id = DeviceIds.getPhoneId();
            String gaid = DeviceIds.getGaid();
            String goodRank = DeviceIds.getGoodRank();
            String lpkid = DeviceIds.getLpkid();
            body.put("basic", RequestBuilder.buildBasicInfo(this.context, this.versionCode, exid, phone_id, gaid, goodRank, lpkid));

            requestBodyStr = body.toString();

            if (DebugLog.isEnabled()) {
                DebugLog.logPair("ABTest", "请求参数=", requestBodyStr);
                DebugLog.logPair("ABTest", "url=", url);
            }

            // If encryption throws, the exception is reported and the plain JSON string stays in
            // requestBodyStr and is what gets sent.
            try {
                requestBodyStr = CryptoUtil.encrypt(requestBodyStr, "UTF-8");
            } catch (Exception e) {
                ErrorLog.report(e);
            }

            // Headers are built from the final body string, so they must be computed after
            // encryption.
            okhttp3.Headers headersInfo = RequestBuilder.buildHeaders(requestBodyStr, true);
            if (DebugLog.isEnabled()) {
                DebugLog.logPair("ABTest", "headers=", headersInfo.toString());
                DebugLog.logPair("ABTest", "加密后=请求参数=", requestBodyStr);
            }
            okhttp3.RequestBody requestBody = RequestBuilder.buildBody(requestBodyStr);

            httpClient.newCall(request.headers(headersInfo).post(requestBody).build())
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            // The ids are released before any retry, so the recursive fetchConfigs
                            // does not skip them as already in flight.
                            for (int id : resultIDs) {
                                try {
                                    requestingIds.remove("" + id);
                                } catch (Exception e3) {
                                }
                            }

                            // Allows three retries, so at most four attempts. Example: failures
                            // move retryCount 0→1→2→3, and the fourth failure resets it to 0 and
                            // calls onError with the exception class name.
                            if (retryCount < 3) {
                                retryCount++;

                                if (e instanceof SSLException) {
                                    fetchConfigs(sIds, testMode
                                            ? "https://api.configserver.example/ad/management/get_configures_list_test/v3"
                                            : "https://api.configserver.example/ad/management/get_configures_list/v3", forceRequest);
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.logPair("ABTest", "SSLException=", e.getClass().getName());
                                    }
                                } else if (e.toString().contains("UnknownHostException")) {
                                    fetchConfigs(sIds, testMode
                                            ? "https://api.configserver.example/ad/management/get_configures_list_test/v3"
                                            : "http://203.0.113.10/ad/management/get_configures_list/v3", forceRequest);
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.logPair("ABTest", "UnknownHostException=", e.getClass().getName());
                                    }
                                } else {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.logPair("ABTest", "not===UnknownHostException=", e.getClass().getName());
                                    }
                                    fetchConfigs(sIds, testMode
                                            ? "https://api.configserver.example/ad/management/get_configures_list_test/v3"
                                            : "https://api.configserver.example/ad/management/get_configures_list/v3", forceRequest);
                                }
                            } else {
                                retryCount = 0;
                                if (callback != null) {
                                    callback.onError(e.getClass().getName(), sIds, forceRequest, "1");
                                }
                            }
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            // HTTP error statuses also arrive here, so any response, even a 500,
                            // clears the retry count.
                            retryCount = 0;

                            for (int id : resultIDs) {
                                try {
                                    requestingIds.remove("" + id);
                                } catch (Exception e) {
                                }
                            }

                            if (callback != null) {
                                // The body is read only when a callback exists, and string()
                                // consumes it. Double quotes are stripped before decrypting.
                                String result = response.body().string().replace("\"", "");
                                if (DebugLog.isEnabled()) {
                                    DebugLog.logPair("ABTest", "解密前onResponse=", result);
                                }

                                try {
                                    result = CryptoUtil.decrypt(result, "UTF-8");
                                    DebugLog.logPair("ABTest", "解密后-onResponse=", result);
                                } catch (Exception e) {
                                    ErrorLog.report(e);
                                    // A reply that fails to decrypt is reported as an error with
                                    // the same "1" code as a network failure, and onResult is
                                    // skipped.
                                    callback.onError(e.getClass().getName(), sIds, forceRequest, "1");
                                    return;
                                }
                                callback.onResult(result, sIds, forceRequest);
                            }

                        }
                    });

        } catch (JSONException e) {
            // A JSON build failure is only reported. No request is sent and no callback runs.
            ErrorLog.report(e);
        }
    }

    class StatusInterceptor implements okhttp3.Interceptor {

        @Override
        public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
            okhttp3.Response originResponse = chain.proceed(chain.request());
            if (originResponse != null) {
                int statusCode = originResponse.code();
                String url = chain.request().url().toString();
                // Any status outside 200–399 is reported, for example 404 or 500. Redirect codes
                // are not reported.
                if (statusCode < 200 || statusCode >= 400) {
                    // Joins HostConfig.hosts with commas, for example {"a", "b"} gives "a,b". A
                    // null array gives an empty string.
                    StringBuilder hosts = new StringBuilder();
                    if (HostConfig.hosts != null) {
                        int count = HostConfig.hosts.length;
                        for (int i = 0; i < count; i++) {
                            hosts.append(HostConfig.hosts[i]);
                            if (i != count - 1) {
                                hosts.append(",");
                            }
                        }
                    }

                    ServiceLocator.reportHttpError(url, hosts.toString(), "" + statusCode);
                }
            }

            return originResponse;
        }
    }
}
