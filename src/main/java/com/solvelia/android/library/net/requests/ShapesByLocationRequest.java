/*
 * Fetches shapes near a geometry by GET on api/v4/shapes, passing the geometry as WKT text and a
 * distance as query parameters. The page is chosen with a Range header such as "shapes=0-99", and
 * the fields parameter asks for highlight_color and normal_color. It always runs the base in
 * foreground mode, so 202 retries use the shorter timings. A wrapping listener turns each array
 * element into a ShapeResponseData and logs and skips the elements that fail to parse.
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

public class ShapesByLocationRequest extends JsonArrayRequest202able {

    /**
     * ShapesRequest logs under this same tag, so log lines from the two classes cannot be told
     * apart by tag.
     */
    private static final String TAG = "ShapesRequest";
    private static final String API_PATH = "shapes";
    private static final String API_ROOT = "api/v4";
    private static final String HEADER_RANGE_KEY = "shapes";

    /**
     * Kept for getHeaders, which is called at send time and on each retry.
     */
    private final Context context;

    private final int shapesFromInclusive;
    private final int shapesToInclusive;

    public ShapesByLocationRequest(String nearWkt,
                                   double nearToDistance,
                                   int shapesFromInclusive,
                                   int shapesToInclusive,
                                   Response.Listener<Collection<ShapeResponseData>> listener,
                                   Response.ErrorListener errorListener,
                                   Context context,
                                   RequestQueue queue) {
        // The false argument is appIsInBackground, so the 3 s / 8 s foreground 202 timing always
        // applies.
        super(Request.Method.GET,
                RequestHelper.createUrl(API_ROOT, API_PATH, getQueryParams(nearWkt, nearToDistance), context),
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

    private static Map<String, String> getQueryParams(String wkt, double distance) {
        Map<String, String> params = new HashMap<>();
        params.put("fields", "highlight_color,normal_color");
        params.put("near_wkt", wkt);
        // String concatenation uses Double.toString, so 150 becomes "150.0" and very large values
        // use exponent form such as "1.0E7".
        params.put("near_to_distance", distance + "");
        return params;
    }

    private static Response.Listener<JSONArray> getDataParserListener(final Response.Listener<Collection<ShapeResponseData>> listenerToWrap) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray shapeData) {
                // The caller only receives parsed ShapeResponseData objects, never the JSONArray
                // itself.
                listenerToWrap.onResponse(parseShapeDataJsonArray(shapeData));
            }
        };
    }

    private static Collection<ShapeResponseData> parseShapeDataJsonArray(JSONArray shapeResponseDataJson) {
        // A bad element is logged and left out, so the result can hold fewer shapes than the
        // array.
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
        // The Range header uses the "shapes" unit with both bounds inclusive, and it is rebuilt
        // from the current credentials on each call.
        return RequestHelper.getDefaultHeadersWithRange(
                context,
                HEADER_RANGE_KEY,
                shapesFromInclusive,
                shapesToInclusive
        );
    }
}
