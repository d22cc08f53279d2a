/*
 * Runs a Volley JSON-array request that treats HTTP 202 as "not ready yet" and puts itself back on
 * the queue after a growing delay. parseNetworkResponse spots the 202 and asks canRetryAgain
 * whether the next attempt still lands inside the retry window. If it does, it schedules the retry
 * through RequestHelper and returns an error response. deliverError then drops that one error
 * through the justHad202 flag, so the caller's error listener only sees real failures. Delays
 * start at a minimum and double on each retry, and background mode uses a longer minimum and
 * window.
 */
package com.solvelia.android.library.net.requestbases;

import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.solvelia.android.library.net.requests.RequestHelper;
import com.solvelia.android.library.utils.TLog;

import java.util.Date;

import org.json.JSONArray;

public class JsonArrayRequest202able extends JsonArrayRequest {
    private static final String TAG = "JsonArrayRequest202able";

    private final RequestQueue queue;
    private final boolean appIsInBackground;

    /**
     * Set just before a retry-triggering error is returned; deliverError clears it and swallows
     * exactly that one error.
     */
    private boolean justHad202 = false;
    /**
     * Set when the object is constructed, not when it is first sent. Retries re-add this same
     * instance, so the window keeps counting from here.
     */
    private Date firstTryDate = new Date();
    /**
     * Zero means no retry has happened yet; otherwise it holds the delay last scheduled, which the
     * next retry doubles.
     */
    private long lastRetryWaitDuration = 0;

    @SuppressWarnings("unused")
    public JsonArrayRequest202able(int method,
                                   String url,
                                   @Nullable JSONArray jsonRequest,
                                   Response.Listener<JSONArray> listener,
                                   Response.ErrorListener errorListener,
                                   RequestQueue queue,
                                   boolean appIsInBackground) {
        super(method, url, jsonRequest, listener, errorListener);
        this.queue = queue;
        this.appIsInBackground = appIsInBackground;
    }

    @Override
    public void deliverError(VolleyError error) {
        // An error caused by a 202 retry must not reach the caller, who will get the outcome of
        // the retried request instead.
        if (!justHad202) {
            super.deliverError(error);
        } else {
            justHad202 = false;
        }
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode == 202) {
            if (canRetryAgain()) {
                TLog.d(TAG, "202 received, trying again later");
                // This must be set before the error response is returned, because Volley turns
                // that response into a deliverError call.
                justHad202 = true;
                retry();
                return Response.error(new VolleyError(response));
            } else {
                TLog.d(TAG, "202 received, but already retried enough");
            }
        }
        // Once the retries run out, a 202 is parsed like an ordinary success, so its body must be
        // a JSON array or a parse error follows.
        return super.parseNetworkResponse(response);
    }

    private boolean canRetryAgain() {
        // Foreground example: the first 202 gives a 3000 ms wait, and 0+3000 is before 8000, so it
        // retries. The next wait is 6000 ms, and about 3000+6000 = 9000 is not before 8000, so it
        // stops.
        return new Date(now().getTime() + getNextWaitDuration()).before(getEndOfRetryWindow());
    }

    private Date now() {
        return new Date();
    }

    private Date getEndOfRetryWindow() {
        long retryWindowSize = isAppInBackground() ?
                RequestHelper.MAX_RETRY_WINDOW_FOR_202_IN_BG
                : RequestHelper.MAX_RETRY_WINDOW_FOR_202;
        return new Date(firstTryDate.getTime() + retryWindowSize);
    }

    private boolean isAppInBackground() {
        return appIsInBackground;
    }

    private long getNextWaitDuration() {
        if (lastRetryWaitDuration == 0) {
            return isAppInBackground() ?
                    RequestHelper.MIN_WAIT_AFTER_HTTP_202_APP_IN_BG
                    : RequestHelper.MIN_WAIT_AFTER_HTTP_202;
        } else {
            // The delays double: in the background they are 10 s, 20 s, 40 s, and so on, until the
            // window check fails.
            return lastRetryWaitDuration * 2;
        }
    }

    private void retry() {
        // The delay is stored before scheduling so the next getNextWaitDuration call doubles it.
        lastRetryWaitDuration = getNextWaitDuration();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The same instance is re-queued, so justHad202, firstTryDate and
                // lastRetryWaitDuration carry over to the next attempt.
                queue.add(JsonArrayRequest202able.this);
            }
        };
        RequestHelper.retryRequestAfter202(runnable, lastRetryWaitDuration);
    }
}
