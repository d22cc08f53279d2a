/*
 * Fetches one page of reports for a search id by GET on api/v4/report_searches/{id}. The slice is
 * chosen with a Range header such as "reports=0-49". It extends the 202-retrying base, so while
 * the server answers 202 the request is sent again with growing delays. A wrapping listener turns
 * the raw JSON array into ReportBasicData objects before the caller's listener sees them.
 */
package com.solvelia.android.library.net.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.solvelia.android.library.net.requestbases.JsonArrayRequest202able;
import com.solvelia.android.library.net.requestdata.ReportBasicData;
import com.solvelia.android.library.utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsByReportsSearchIdRequest extends JsonArrayRequest202able {

    private static final String TAG = "ReportsByReportsSearchIdRequest";
    private static final String API_PATH = "report_searches";
    private static final String API_ROOT = "api/v4";
    private static final String HEADER_RANGE_KEY = "reports";

    /**
     * Kept because getHeaders runs at send time, and again on each retry, after the constructor
     * has returned.
     */
    private final Context context;

    /**
     * Both bounds are inclusive: 0 and 49 ask for 50 reports.
     */
    private int reportsFromInclusive;
    private int reportsToInclusive;

    public ReportsByReportsSearchIdRequest(int reportSearchId,
                                           int reportsFromInclusive,
                                           int reportsToInclusive,
                                           Response.Listener<Collection<ReportBasicData>> listener,
                                           Response.ErrorListener errorListener,
                                           Context context,
                                           RequestQueue queue,
                                           boolean appIsInBackground) {
        // The URL and listener come from static helpers because nothing can run before the super
        // call. For example, search id 7 gives base/api/v4/report_searches/7.
        super(Request.Method.GET,
                RequestHelper.createUrl(API_ROOT, API_PATH + "/" + reportSearchId, context),
                null,
                getDataParserListener(listener),
                errorListener,
                queue,
                appIsInBackground
        );

        this.context = context;
        this.reportsFromInclusive = reportsFromInclusive;
        this.reportsToInclusive = reportsToInclusive;
        // This timeout policy is separate from the 202 loop: it retries failed or timed-out sends,
        // while 202 retries re-add the request to the queue.
        setRetryPolicy(RequestHelper.getDefaultRetryPolicy());
    }

    private static Response.Listener<JSONArray> getDataParserListener(final Response.Listener<Collection<ReportBasicData>> listenerToWrap) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray reportDataJson) {
                // The caller only ever receives parsed objects, never the JSONArray itself.
                listenerToWrap.onResponse(parseReportDataJsonArray(reportDataJson));
            }
        };
    }

    private static Collection<ReportBasicData> parseReportDataJsonArray(JSONArray reportDataJson) {
        // A failing element is logged and skipped, so the result can be shorter than the array,
        // and an array where every element fails gives an empty collection.
        Collection<ReportBasicData> reportData = new ArrayList<>(reportDataJson.length());
        for (int r = 0; r < reportDataJson.length(); r++) {
            try {
                JSONObject reportObj = reportDataJson.getJSONObject(r);
                reportData.add(new ReportBasicData(reportObj));
            } catch (JSONException e) {
                e.printStackTrace();
                TLog.d(TAG, e.toString() + ". reportDataJson: " + reportDataJson.toString());
            }
        }
        return reportData;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The headers are rebuilt on every call from the current user and app info, so a changed
        // token is picked up when the request is retried.
        return RequestHelper.getDefaultHeadersWithRange(
                context,
                HEADER_RANGE_KEY,
                reportsFromInclusive,
                reportsToInclusive
        );
    }
}
