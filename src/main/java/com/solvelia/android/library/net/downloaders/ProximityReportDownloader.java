/*
 * Downloads the loud reports near a user location for every channel in the cached client model.
 * load asks for the tiles covering a square around the location, then for each tile and channel
 * requests a report search id filtered by the tile's last download date, then pages through that
 * search's reports, passing every page to the success callback. When a tile's paging ends, the
 * time its tiles were fetched is recorded in TileDownloadInfo so later runs ask only for newer
 * reports. A failing request reports its error through the fail callback and ends only its own
 * chain.
 */
package com.solvelia.android.library.net.downloaders;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.net.TileDownloadInfo;
import com.solvelia.android.library.net.WktHelper;
import com.solvelia.android.library.net.requestdata.ReportAppearance;
import com.solvelia.android.library.net.requestdata.ReportBasicData;
import com.solvelia.android.library.net.requestdata.ReportFilterInfo;
import com.solvelia.android.library.net.requests.ReportsByReportsSearchIdRequest;
import com.solvelia.android.library.net.requests.ReportsSearchIdRequest;
import com.solvelia.android.library.net.requests.TilesRequest;
import com.solvelia.android.library.net.tile.Tile;
import com.solvelia.android.library.net.tile.TileScale;
import com.solvelia.android.library.utils.TLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ProximityReportDownloader {
    /**
     * Reports per page; each request covers an inclusive index range whose end is start plus 99.
     */
    private static final int REPORT_PAGE_SIZE = 100;
    private static final String TAG = "ProximityReportDownloader";
    private final Location userLocation;
    private final SuccessCallback<Collection<ReportBasicData>> successListener;
    private final FailCallback<VolleyError> errorListener;
    private final RequestQueue queue;
    private final Context context;
    private final TileDownloadInfo tileDownloadInfo;
    /**
     * Set when the tile list arrives and shared by every tile and channel of this load, so all of
     * them record the same timestamp.
     */
    private Date tileLoadDate;

    public ProximityReportDownloader(Context context,
                                     RequestQueue queue,
                                     Location userLocation,
                                     SuccessCallback<Collection<ReportBasicData>> successListener,
                                     FailCallback<VolleyError> errorListener) {
        this.userLocation = userLocation;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.context = context;
        this.queue = queue;

        // Uses the process-wide instance so dates put here are persisted.
        tileDownloadInfo = TileDownloadInfo.getCurrentTileDownloadInfo(context);
    }

    public void load() {
        loadTiles(getChannels());
    }

    private Collection<Integer> getChannels() {
        try {
            // Reads channel ids from the client.model cache entry, which must already hold a JSON
            // object with a channels array of integers.
            JSONArray jsonChannels = JSONObjectInstrumentation.init(TMDataProvider.getCacheItem(context, "client.model")).getJSONArray("channels");

            int channelCount = jsonChannels.length();
            Collection<Integer> channels = new ArrayList<>(channelCount);

            for (int i = 0; i < jsonChannels.length(); i++) {
                channels.add(jsonChannels.getInt(i));
            }
            return channels;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed channel data is treated as impossible and crashes rather than loading
            // nothing.
            throw new AssertionError();
        }
    }

    private void loadTiles(final Collection<Integer> channels) {
        final TileScale scale = TileScale.LOUD_REPORTS;

        // The square's side is the LOUD_REPORTS scale in degrees, centred on the user.
        WktHelper.Square square = WktHelper.getSquareAroundLocation(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), scale.getScale());
        String wkt = WktHelper.rectToWktString(square);
        queue.add(new TilesRequest(wkt, scale, new Response.Listener<Collection<Tile>>() {
            @Override
            public void onResponse(Collection<Tile> tiles) {
                TLog.d(TAG, "response loadTiles: " + tiles.size() + " results");
                // Taken before any report search is issued, so the stored date is never later than
                // the fetched data; reports updated during paging are requested again next run
                // rather than skipped.
                tileLoadDate = new Date();

                for (Tile tile : tiles) {
                    for (int channelId : channels) {
                        // One search per tile and channel pair, e.g. 3 tiles and 2 channels start
                        // 6 independent chains.
                        loadReportSearchId(tile, channelId);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TLog.d(TAG, "error loadTiles " + error);
                errorListener.onFail(error);
            }
        }, context));
    }


    private void loadReportSearchId(final Tile tile, final int channelId) {
        // The recorded date narrows the search to reports updated since then; it is null when this
        // tile and channel have never completed.
        ReportFilterInfo filters = new ReportFilterInfo(tile.getUuid(), Collections.singleton(channelId), ReportAppearance.LOUD, tileDownloadInfo.getDate(tile, channelId));

        queue.add(new ReportsSearchIdRequest(filters, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer reportSearchId) {
                TLog.d(TAG, "response loadReportSearchId" + reportSearchId);
                loadReports(reportSearchId, tile, 0, channelId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TLog.d(TAG, "error loadReportSearchId" + error);
                errorListener.onFail(error);
            }
        }, context));
    }

    private void loadReports(final int reportSearchId, final Tile tile, final int pageNum, final int channelId) {
        Response.Listener<Collection<ReportBasicData>> sucListener = new Response.Listener<Collection<ReportBasicData>>() {
            @Override
            public void onResponse(Collection<ReportBasicData> list) {
                TLog.d(TAG, "success loadReports (page " + pageNum + ")");
                // Every page, including the final empty one, is passed on.
                successListener.onSuccess(list);

                // Only an empty page ends paging, so a tile with 250 reports takes pages 0, 1, 2
                // and an empty page 3.
                if (list.size() > 0) {
                    loadReports(reportSearchId, tile, pageNum + 1, channelId);
                } else {
                    // Recorded only after a complete run; a failure part-way keeps the old date,
                    // so the next load repeats that tile.
                    tileDownloadInfo.putDate(tile, channelId, tileLoadDate, context);
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TLog.d(TAG, "error loadReports " + error);
                errorListener.onFail(error);
            }
        };

        // E.g. page 2 requests indexes 200 to 299.
        int start = pageNum * REPORT_PAGE_SIZE;
        int end = start + REPORT_PAGE_SIZE - 1;
        Request<JSONArray> req = new ReportsByReportsSearchIdRequest(reportSearchId, start, end, sucListener, errListener, context, queue, true);

        queue.add(req);
    }
}
