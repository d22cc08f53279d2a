/*
 * Provides shared helpers for the request classes. They build URLs on the first configured server,
 * add the common auth headers with an optional Range header, and supply one timeout retry policy.
 * A single background scheduler re-queues requests after HTTP 202, and JsonArrayRequest202able
 * reads the 202 timing constants below.
 */
package com.solvelia.android.library.net.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RequestHelper {
    /**
     * In the foreground the first retry waits 3 s, and no retry is scheduled if it would land 8 s
     * or more after the request was created. The background values are 10 s and 2 min.
     */
    public static final int MIN_WAIT_AFTER_HTTP_202 = 3 * 1000; // ms
    public static final int MAX_RETRY_WINDOW_FOR_202 = 8 * 1000; // ms
    public static final int MIN_WAIT_AFTER_HTTP_202_APP_IN_BG = 10 * 1000; // ms
    public static final int MAX_RETRY_WINDOW_FOR_202_IN_BG = 2 * 60 * 1000; // ms

    private static final int DEFAULT_REQUEST_TIMEOUT_MS = 30 * 1000;
    private static final int DEFAULT_MAX_NUM_RETRIES = 2;

    /**
     * Created on the first 202 retry. It has one thread, so scheduled retries run one after
     * another.
     */
    private static ScheduledExecutorService worker;

    public static Map<String, String> getDefaultHeaders(Context context) {
        UserInfo userInfo = UserInfo.getCurrentUserInfo(context);
        AppInfo appInfo = AppInfo.getCurrentAppInfo(context);

        // Missing user or app info is treated as a broken state and fails with AssertionError
        // instead of sending a request without credentials.
        if ((userInfo == null) || (appInfo == null)) {
            throw new AssertionError();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("X-InstallationID", userInfo.getClientID());
        headers.put("X-AppID", appInfo.getAppId());
        headers.put("Authorization", "Token token=" + userInfo.getAuthToken());
        return headers;
    }

    public static Map<String, String> getDefaultHeadersWithRange(Context context, String key, int from, int to) {
        Map<String, String> headers = getDefaultHeaders(context);
        // For example, key "reports", from 0 and to 49 give "Range: reports=0-49". Locale.US keeps
        // the digits ASCII.
        headers.put("Range", String.format(Locale.US, "%s=%d-%d", key, from, to));
        return headers;
    }

    public static String createUrl(String apiRoot, String apiPath, Context context) {
        // The parts are joined with slashes and nothing else, so a base ending in "/" would
        // produce a double slash.
        return String.format("%s/%s/%s",
                getServerBaseUrl(context),
                apiRoot,
                apiPath
                );
    }

    public static String createUrl(String apiRoot, String apiPath, Map<String, String> queryParams, Context context) {
        // appendQueryParameter percent-encodes keys and values, and the parameters follow the
        // map's iteration order.
        Uri.Builder builder = Uri.parse(createUrl(apiRoot, apiPath, context)).buildUpon();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    public static RetryPolicy getDefaultRetryPolicy() {
        // Each attempt gets a 30 s timeout, with up to 2 more attempts. A multiplier of 1 keeps
        // every timeout at 30 s, so the worst case is about 90 s.
        return new DefaultRetryPolicy(
                DEFAULT_REQUEST_TIMEOUT_MS,
                DEFAULT_MAX_NUM_RETRIES,//This might give us 3x longer waits
                1f//Don't multiply by default
        );
    }

    public static void retryRequestAfter202(Runnable retryRequest, long waitBeforeRetryMillis) {
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
        }
        // The delay is in milliseconds, and the runnable re-adds the request to its queue.
        worker.schedule(retryRequest, waitBeforeRetryMillis, TimeUnit.MILLISECONDS);
    }

    private static String getServerBaseUrl(Context context) {
        AppInfo appInfo = AppInfo.getCurrentAppInfo(context);
        if (appInfo == null) throw new AssertionError();
        // Only the first entry of the server list is used.
        return appInfo.getServers().get(0);
    }
}
