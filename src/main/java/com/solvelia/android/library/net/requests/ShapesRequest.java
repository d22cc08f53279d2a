/*
 * Fetches one page of shapes by GET on api/v4/shape_searches/{id}/shapes, using an id obtained
 * from ShapesSearchIdRequest. It always runs in foreground 202 mode, so while the server answers
 * 202 it is re-queued with 3 s, then 6 s delays within the 8 s window. A wrapping listener turns
 * the JSON array into ShapeResponseData objects and logs and skips the elements that fail to
 * parse.
 */
package com.solvelia.android.library.net.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.solvelia.android.library.net.requestbases.JsonArrayRequest202able;
import com.solvelia.android.library.net.requestdata.ShapeResponseData;
import com.solvelia.android.library.utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShapesRequest extends JsonArrayRequest202able {

    private static final String TAG = "ShapesRequest";
    private static final String API_PATH_FORMAT = "shape_searches/%d/shapes";
    private static final String API_ROOT = "api/v4";
    /**
     * The Range unit sent is "reports", so a page header reads like "reports=0-99".
     */
    private static final String HEADER_RANGE_KEY = "reports";

    private final Context context;

    /**
     * Both bounds are inclusive: 0 and 99 ask for 100 shapes.
     */
    private int shapesFromInclusive;
    private int shapesToInclusive;

    public ShapesRequest(int shapesSearchId,
                         int shapesFromInclusive,
                         int shapesToInclusive,
                         Response.Listener<Collection<ShapeResponseData>> listener,
                         Response.ErrorListener errorListener,
                         Context context,
                         RequestQueue queue) {
        // The search id is formatted into the path, so id 42 gives
        // base/api/v4/shape_searches/42/shapes?fields=highlight_color%2Cnormal_color.
        super(Request.Method.GET,
                RequestHelper.createUrl(API_ROOT, String.format(API_PATH_FORMAT, shapesSearchId), getQueryParams(), context),
                null,
                getDataParserListener(listener),
                errorListener,
                queue,
                false
        );

        this.context = context;
        this.shapesFromInclusive = shapesFromInclusive;
        this.shapesToInclusive = shapesToInclusive;
        setRetryPolicy(RequestHelper.getDefaultRetryPolicy());
    }

    private static Map<String, String> getQueryParams() {
        Map<String, String> params = new HashMap<>();
        // The colour fields are requested so that ShapeResponseData can fill its nullable colours.
        params.put("fields", "highlight_color,normal_color");
        return params;
    }

    private static Response.Listener<JSONArray> getDataParserListener(final Response.Listener<Collection<ShapeResponseData>> listenerToWrap) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray shapeData) {
                // The caller only ever receives parsed objects, never the JSONArray itself.
                listenerToWrap.onResponse(parseShapeDataJsonArray(shapeData));
            }
        };
    }

    private static Collection<ShapeResponseData> parseShapeDataJsonArray(JSONArray shapeResponseDataJson) {
        // One failing element does not drop the page; it is logged and the result is just shorter
        // than the array.
        Collection<ShapeResponseData> shapeResponseData = new ArrayList<>(shapeResponseDataJson.length());
        for (int r = 0; r < shapeResponseDataJson.length(); r++) {
            try {
                JSONObject shapeObj = shapeResponseDataJson.getJSONObject(r);
                shapeResponseData.add(new ShapeResponseData(shapeObj));
            } catch (JSONException e) {
                e.printStackTrace();
                TLog.d(TAG, e.toString() + ". shapeDataJson: " + shapeResponseDataJson.toString());
            }
        }
        return shapeResponseData;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The headers are rebuilt on each call, including each 202 re-queue, so they reflect the
        // current token.
        return RequestHelper.getDefaultHeadersWithRange(
                context,
                HEADER_RANGE_KEY,
                shapesFromInclusive,
                shapesToInclusive
        );
    }
}
