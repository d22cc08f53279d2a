/*
 * Creates a report search by GET on api/v4/reports/search, with the filter as query parameters. It
 * passes the numeric "id" from the JSON reply to the caller, and that id is what
 * ReportsByReportsSearchIdRequest uses to page through the results. A null request body makes
 * Volley's JsonObjectRequest use GET.
 */
package com.solvelia.android.library.net.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvelia.android.library.net.requestdata.ReportFilterInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsSearchIdRequest extends JsonObjectRequest {
    private static final String TAG = "ReportsSearchIdRequest";
    private static final String API_PATH = "reports/search";
    private static final String API_ROOT = "api/v4";

    private final Context context;

    public ReportsSearchIdRequest(ReportFilterInfo reportFilterInfo,
                                  Response.Listener<Integer> listener,
                                  Response.ErrorListener errorListener,
                                  Context context) {
        // The query string comes from ReportFilterInfo.toMap, so the parameters arrive as
        // percent-encoded filter[...] keys.
        super(RequestHelper.createUrl(API_ROOT, API_PATH, reportFilterInfo.toMap(), context),
                null,
                getDataParserListener(listener),
                errorListener);

        this.context = context;
        setRetryPolicy(RequestHelper.getDefaultRetryPolicy());
    }

    private static Response.Listener<JSONObject> getDataParserListener(final Response.Listener<Integer> listenerToWrap) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject searchIdJson) {
                try {
                    // A reply without an integer "id" becomes an AssertionError thrown inside the
                    // response callback, so it never reaches errorListener.
                    int reportSearchId = searchIdJson.getInt("id");
                    listenerToWrap.onResponse(reportSearchId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These are the plain auth headers with no Range header, since the reply is a single
        // object.
        return RequestHelper.getDefaultHeaders(context);
    }
}
