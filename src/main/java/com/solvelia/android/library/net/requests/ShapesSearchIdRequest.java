/*
 * Starts a shape search for one tile by POSTing {"filter":{"tile_id":uuid}} to
 * api/v4/shape_searches. It passes the numeric "id" of the reply to the caller, and ShapesRequest
 * then uses that id to page through the shapes. It has no 202 handling; only the timeout retry
 * policy applies.
 */
package com.solvelia.android.library.net.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solvelia.android.library.net.tile.Tile;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShapesSearchIdRequest extends JsonObjectRequest {
    private static final String TAG = "ShapesSearchIdRequest";
    /**
     * These constants are package-private, so other classes in this package can read them.
     */
    static final String API_PATH = "shape_searches";
    static final String API_ROOT = "api/v4";

    private final Context context;

    public ShapesSearchIdRequest(Tile tile,
                                 Response.Listener<Integer> listener,
                                 Response.ErrorListener errorListener,
                                 Context context) {
        super(Method.POST,
                RequestHelper.createUrl(API_ROOT, API_PATH, context),
                getJsonBody(tile),
                getDataParserListener(listener),
                errorListener);

        this.context = context;
        setRetryPolicy(RequestHelper.getDefaultRetryPolicy());
    }

    /**
     * A JSONException while building the body is not passed on; it ends in an AssertionError
     * during construction.
     */
    private static JSONObject getJsonBody(Tile tile) {
        try {
            return new JSONObject()
                    .put("filter", new JSONObject()
                            .put("tile_id", tile.getUuid()));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new AssertionError();
        }
    }

    private static Response.Listener<JSONObject> getDataParserListener(final Response.Listener<Integer> listenerToWrap) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject searchIdJson) {
                try {
                    // A reply without an integer "id" throws AssertionError inside the response
                    // callback, so errorListener is never called for it.
                    int shapeSearchId = searchIdJson.getInt("id");
                    listenerToWrap.onResponse(shapeSearchId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // These are the plain auth headers; a Range header isn't needed because the reply is a
        // single object.
        return RequestHelper.getDefaultHeaders(context);
    }
}
