/*
 * Fetches map shapes in two stages: loadTiles finds the tiles in a square around a position, and
 * load turns each tile into a shape search id and pages through its shapes, handing each page to
 * the caller along with its tile. Both return a RequestCanceller whose flag the listeners consult
 * before calling back or requesting the next page. No request is attached to that canceller, so
 * cancel only sets the flag and requests already queued still run.
 */
package com.solvelia.android.library.net.downloaders;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.net.RequestCanceller;
import com.solvelia.android.library.net.WktHelper;
import com.solvelia.android.library.net.requestdata.ShapeResponseData;
import com.solvelia.android.library.net.requests.ShapesRequest;
import com.solvelia.android.library.net.requests.ShapesSearchIdRequest;
import com.solvelia.android.library.net.requests.TilesRequest;
import com.solvelia.android.library.net.tile.Tile;
import com.solvelia.android.library.net.tile.TileScale;
import com.solvelia.android.library.utils.TLog;

import java.util.Collection;

public class ShapesDownloader {
    private static final int PAGE_SIZE = 100;
    private static final String TAG = "ShapesDownloader";
    private final Context context;
    private final RequestQueue queue;

    public ShapesDownloader(Context context, RequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    /**
     * Square side is the SHAPE scale in degrees around position.
     */
    public RequestCanceller loadTiles(LatLng position, final SuccessCallback<Collection<Tile>> successCallback, final FailCallback<VolleyError> failCallback) {
        WktHelper.Square square = WktHelper.getSquareAroundLocation(position, TileScale.SHAPE.getScale());
        String wkt = WktHelper.rectToWktString(square);
        final RequestCanceller canceller = new RequestCanceller();

        queue.add(new TilesRequest(wkt, TileScale.SHAPE, new Response.Listener<Collection<Tile>>() {
            @Override
            public void onResponse(Collection<Tile> tiles) {
                successCallback.onSuccess(tiles);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error arriving after cancel is dropped silently.
                if (!canceller.isCancelled()) {
                    TLog.d(TAG, error.toString());
                    failCallback.onFail(error);
                }
            }
        }, context));

        return canceller;
    }

    /**
     * Issues one shape search per tile; all tiles share one canceller, so a single cancel stops
     * every chain at its next response.
     */
    public RequestCanceller load(Collection<Tile> tiles, final ShapesSuccessCallback successCallback, final FailCallback<VolleyError> failCallback) {
        final RequestCanceller canceller = new RequestCanceller();

        for (final Tile tile : tiles) {
            queue.add(new ShapesSearchIdRequest(tile,
                    new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer shapeSearchId) {
                            // Paging starts at index 0, unless the caller cancelled while the
                            // search id was pending.
                            if (!canceller.isCancelled()) {
                                loadShapes(shapeSearchId, tile, successCallback, failCallback, 0, canceller);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Search id failures are only logged; failCallback is not invoked for
                            // them.
                            if (!canceller.isCancelled()) {
                                TLog.d(TAG, error.toString());
                            }
                        }
                    },
                    context));
        }

        return canceller;
    }

    /**
     * start is an index, not a page number: each call requests start to start+99 and the next uses
     * start+100, e.g. 0-99 then 100-199.
     */
    private void loadShapes(final Integer shapeSearchId, final Tile tile, final ShapesSuccessCallback successCallback, final FailCallback<VolleyError> failCallback, final int start, final RequestCanceller canceller) {
        queue.add(new ShapesRequest(shapeSearchId,
                start, start + PAGE_SIZE - 1,
                new Response.Listener<Collection<ShapeResponseData>>() {
                    @Override
                    public void onResponse(Collection<ShapeResponseData> response) {
                        if (!canceller.isCancelled()) {
                            successCallback.onSuccess(response, tile);

                            // An empty page ends the chain, yet it is still delivered to
                            // successCallback first.
                            if (response.size() > 0) {
                                loadShapes(shapeSearchId, tile, successCallback, failCallback, start + PAGE_SIZE, canceller);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!canceller.isCancelled()) {
                            failCallback.onFail(error);
                        }
                    }
                },
                context,
                queue));
    }

    /**
     * Receives one page of shapes with the tile it belongs to, since pages from several tiles may
     * arrive interleaved.
     */
    public interface ShapesSuccessCallback {
        void onSuccess(Collection<ShapeResponseData> responseData, Tile tile);
    }
}
