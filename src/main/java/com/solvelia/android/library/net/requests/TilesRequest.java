package com.solvelia.android.library.net.requests;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.solvelia.android.library.net.tile.Tile;
import com.solvelia.android.library.net.tile.TileScale;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to get map data for an area at a specific zoom level.
 */
public class TilesRequest extends JsonArrayRequest {

    private static final String TAG = "TilesRequest";

    private static final String API_ROOT = "api/v4";
    private static final String API_PATH = "tiles";
    private final Context context;

    /**
     * Create a new request and specify a listener of the proxied type ({@code Collection} of {@code Tile}
     * instead of {@code JsonArray}
     *
     * @param areaWkt The WKT area to retrieve tile data for
     * @param scale The map zoom scale factor
     * @param listenerToWrap Listener that takes a collection of {@code Tile} instead of a {@code JsonArray}
     * @param errorListener Listener for request errors
     * @param context A context
     */
    public TilesRequest(String areaWkt,
                        TileScale scale,
                        Response.Listener<Collection<Tile>> listenerToWrap,
                        Response.ErrorListener errorListener,
                        Context context) {

        // The URL, including the scale and area query parameters, is fixed at construction, so
        // changing the scale or area needs a new request.
        super(RequestHelper.createUrl(API_ROOT, API_PATH, getQueryParams(scale, areaWkt), context),
                getDataParserListener(listenerToWrap),
                errorListener);

        this.context = context;

        // Overrides the retry policy the Volley base request would otherwise use.
        setRetryPolicy(RequestHelper.getDefaultRetryPolicy());
    }

    /**
     * Returns a listener that takes a JSON array and converts it to a list of {@code Tile} instances to be returned to
     * a wrapped listener.
     *
     * @param listenerToWrap wrapped response listener taking a list of {@code Tile} instances
     * @return JsonArrayResponse listener that can parse returned data and call the wrapped listener
     */
    private static Response.Listener<JSONArray> getDataParserListener(final Response.Listener<Collection<Tile>> listenerToWrap) {
        // Parsing runs inside the success callback, so the wrapped listener only ever receives a
        // collection of Tile instances and never raw JSON.
        return new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray array) {
                listenerToWrap.onResponse(parseTileDataJsonArray(array));
            }
        };
    }

    /**
     * Build a query parameter map for the request.
     *
     * @param scale Map zoom level/scale factor
     * @param areaWkt The WKT area to retrieve data for
     * @return Map of key-value pairs containing query params
     */
    private static Map<String, String> getQueryParams(TileScale scale, String areaWkt) {
        Map<String, String> params = new HashMap<>();

        // The scale travels as the decimal text of the enum's double value, and the server
        // presumably echoes it back for TileScale.getTileScale to match exactly.
        params.put("scale", scale.getScale() + "");
        // A null area WKT is put into the map as-is; how it is encoded depends on
        // RequestHelper.createUrl.
        params.put("area", areaWkt);

        return params;
    }

    /**
     * Convert from a {@code JsonArray} to a list of {@code Tile} instances.
     *
     * @param array JsonArray containing serialised {@code Tile} instances
     * @return List of {@code Tile} instances
     */
    private static Collection<Tile> parseTileDataJsonArray(JSONArray array) {
        try {
            // Presized to the array length because every element becomes exactly one tile.
            Collection<Tile> tiles = new ArrayList<>(array.length());

            for (int tileNumber = 0; tileNumber < array.length(); tileNumber++) {
                JSONObject jsonObject = array.getJSONObject(tileNumber);
                tiles.add(new Tile(jsonObject));
            }

            return tiles;

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed tile JSON is treated as unrecoverable: it surfaces as an AssertionError
            // rather than through the error listener, so one bad element discards the whole
            // response.
            throw new AssertionError(e);
        }
    }

    // Add Solvelia session headers to the request
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers are read on every call, so session changes after construction are picked up when
        // the request is sent.
        return RequestHelper.getDefaultHeaders(context);
    }
}
