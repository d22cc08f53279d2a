/*
 * Creates one offline area as a pair of Mapbox offline regions, one per map style, over the same
 * bounds and zoom range, and reports their combined download progress as DownloadProgress events
 * keyed by the area id. The id is serialized into each region's metadata, and getIdFromRegion
 * later reads it back to match stored regions to their area. Both region creations are requested
 * from the constructor. Each created region gets an observer that writes its counts into two maps
 * shared by both observers, so each progress event covers the whole area, and the caller's
 * callback hears of success only once both regions exist.
 */
package com.solvelia.android.library.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionDefinition;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.cordovaplugin.event.offline.DownloadProgress;
import com.solvelia.android.library.cordovaplugin.event.offline.DownloadProgress.OfflineState;
import com.solvelia.android.library.utils.EventJsonException;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

/**
 * Wraps <code>com.mapbox.mapboxsdk.offline.OfflineRegion</code>, creating the OfflineRegions
 * and saving the
 * id in the metaData property.
 */
public class TMOfflineRegion {

    /**
     * Both style definitions use this zoom range, so the same tile pyramid is fetched for
     * satellite and streets imagery.
     */
    public static final double OFFLINE_MIN_ZOOM = 0;
    public static final double OFFLINE_MAX_ZOOM = 15;

    /**
     * Relative weights used to estimate the size of a style that hasn't reported yet; only their
     * ratio matters, so 95 to 5 assumes a satellite download is 19 times the size of the streets
     * one.
     */
    private static final int STREETS_DOWNLOAD_BAR_PERCENTAGE = 5;
    private static final int SATELLITE_DOWNLOAD_BAR_PERCENTAGE = 95;
    private static final String TAG = "TMOfflineRegion";

    public final TMOfflineMetaData metaData;

    public static class TMOfflineMetaData implements Serializable {
        /**
         * Stored regions hold this class in Java serialized form, so changing this value or the
         * fields makes existing metadata fail to deserialize and those regions read back with id
         * -1.
         */
        public static final long serialVersionUID = 1L;

        public final long id;

        public TMOfflineMetaData(long id) {
            this.id = id;
        }
    }

    public TMOfflineRegion(
            final CordovaActivity activity,
            final long id,
            LatLngBounds bounds,
            final OfflineAreaCreatedCallBack callBack) {
        metaData = new TMOfflineMetaData(id);
        // Serialized once and passed to both creations, so both regions carry identical metadata;
        // a serialization error yields null here.
        byte[] meta = metaObjectToArray(metaData);

        // Insertion order puts satellite first, so its region is requested first. The two URLs
        // must differ, or the map collapses to one style and the area counts as created after a
        // single region.
        Map<String, Integer> styleUrls = new LinkedHashMap<>();
        styleUrls.put(MapStyleEnum.SATELLITE.getUrl(activity), SATELLITE_DOWNLOAD_BAR_PERCENTAGE);
        styleUrls.put(MapStyleEnum.STREETS.getUrl(activity), STREETS_DOWNLOAD_BAR_PERCENTAGE);

        Map<OfflineRegionDefinition, Integer> offlineRegionDefs = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : styleUrls.entrySet()) {
            // The display density is passed as the pixel ratio of the tiles to download.
            OfflineRegionDefinition regionDef = new OfflineTilePyramidRegionDefinition(
                    entry.getKey(),
                    bounds,
                    OFFLINE_MIN_ZOOM,
                    OFFLINE_MAX_ZOOM,
                    activity.getResources().getDisplayMetrics().density
            );
            offlineRegionDefs.put(regionDef, entry.getValue());
        }

        OfflineManager om = OfflineManager.getInstance(activity);
        om.setAccessToken(activity.getString(R.string.mapboxToken));
        // Its size against the number of definitions decides when the area counts as created.
        final List<OfflineRegion> createdOfflineRegions = new LinkedList<>();

        // Filled per region as status arrives; a definition with no entry here has not reported
        // yet and gets its size estimated below.
        final Map<OfflineRegionDefinition, Long> offlineRegionExpectedSizes = new HashMap<>();
        final Map<OfflineRegionDefinition, Long> offlineRegionCompletedSizes = new HashMap<>();

        for (final OfflineRegionDefinition regionDef : offlineRegionDefs.keySet()) {
            // Creation is asynchronous; both requests go out here without waiting, and their
            // callbacks may arrive in either order.
            om.createOfflineRegion(regionDef, meta, new OfflineManager.CreateOfflineRegionCallback() {

                @Override
                public void onCreate(final OfflineRegion offlineRegion) {
                    offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {

                        @Override
                        public void onStatusChanged(OfflineRegionStatus status) {
                            // Complete overrides the download state, so a finished region reports
                            // Complete even when Mapbox also marks it inactive; any other state
                            // stays Unknown.
                            OfflineState state = OfflineState.Unknown;

                            long expected = status.getRequiredResourceCount();
                            long completed = status.getCompletedResourceCount();
                            switch (status.getDownloadState()) {
                                case OfflineRegion.STATE_ACTIVE:
                                    state = OfflineState.Active;
                                    break;

                                case OfflineRegion.STATE_INACTIVE:
                                    state = OfflineState.Inactive;
                                    break;

                                default:
                                    break;
                            }

                            if (status.isComplete()) {
                                state = OfflineState.Complete;
                            } else if (status.getDownloadState() == OfflineRegion.STATE_INACTIVE) {
                                state = OfflineState.Inactive;
                            }
                            sendDownloadProgress(state, completed, expected);
                        }

                        @Override
                        public void onError(OfflineRegionError offlineRegionError) {
                            // Pausing sets regions inactive, and errors seen while downloads are
                            // paused are dropped instead of becoming a Failed event for the area.
                            if(activity.getOfflineManager().areDownloadsPaused()) {
                                return;
                            }
                            try {
                                new DownloadProgress(activity, id, OfflineState.Failed, 0, 0).send();
                            } catch (JSONException e) {
                                EventJsonException.send(TAG, e);
                            }
                        }

                        @Override
                        public void mapboxTileCountLimitExceeded(long limit) {
                            try {
                                new DownloadProgress(activity, id, OfflineState.Failed, 0, 0).send();
                            } catch (JSONException e) {
                                EventJsonException.send(TAG, e);
                            }
                        }

                        private void sendDownloadProgress(OfflineState state, long completed, long expected) {
                            offlineRegionExpectedSizes.put(regionDef, expected);
                            offlineRegionCompletedSizes.put(regionDef, completed);

                            long totalCompleted = 0;
                            for (long i : offlineRegionCompletedSizes.values()) {
                                totalCompleted += i;
                            }

                            long totalExpected = 0;
                            for (long i : offlineRegionExpectedSizes.values()) {
                                totalExpected += i;
                            }

                            // Example: streets reports first with expected 200; thisWeighting is 5
                            // and satellite has no entry, so its estimate is 95 / 5 * 200 = 3800
                            // and totalExpected becomes 4000. If satellite reports first with
                            // 1900, streets is estimated at 5 / 95 * 1900 = 100, giving 2000. The
                            // estimate is truncated to a long.
                            int thisWeighting = offlineRegionDefs.get(regionDef);
                            for (Map.Entry<OfflineRegionDefinition, Integer> entry : offlineRegionDefs.entrySet()) {
                                // If we don't know the size of a download yet, guess the size of it using the % weight
                                if (!offlineRegionExpectedSizes.containsKey(entry.getKey())) {
                                    int regionWeighting = entry.getValue();
                                    double estimatedExpected = (((double) regionWeighting / thisWeighting) * expected);
                                    totalExpected += (long) estimatedExpected;
                                }
                            }

                            // The area is complete only once every style's region is; until then
                            // a finished region leaves the area active.
                            if (state == OfflineState.Complete && (offlineRegionExpectedSizes.size() < offlineRegionDefs.size() || totalCompleted < totalExpected)) {
                                state = OfflineState.Active;
                            }

                            TLog.d(TAG, "State: " + id + ": " + state);

                            try {
                                new DownloadProgress(activity, id, state, totalCompleted, totalExpected).send();
                            } catch (JSONException e) {
                                EventJsonException.send(TAG, e);
                            }
                        }
                    });
                    // The observer is attached before activation so the first status changes of
                    // the download are seen.
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);

                    createdOfflineRegions.add(offlineRegion);

                    // With two definitions this holds only when both creations succeeded; if one
                    // fails, offlineAreaCreated never runs for this wrapper, though the other
                    // region may already be downloading.
                    if (createdOfflineRegions.size() == offlineRegionDefs.size()) {
                        callBack.offlineAreaCreated(TMOfflineRegion.this);
                    }
                }

                @Override
                public void onError(String error) {
                    // Runs for each failed creation, and the area also gets a Failed event with
                    // zero counts.
                    callBack.offlineAreaFailed(TMOfflineRegion.this);
                    try {
                        new DownloadProgress(activity, id, OfflineState.Failed, 0, 0).send();
                    } catch (JSONException e) {
                        EventJsonException.send(TAG, e);
                    }
                }
            });
        }
    }

    public static long getIdFromRegion(OfflineRegion r) {
        long id = -1;
        try {
            id = metaArrayToObject(r.getMetadata()).id;
        } catch (NullPointerException e) {
            // Metadata that can't be read leaves the id at -1.
        }
        return id;
    }

    /**
     * Java-serializes the metadata; on an IOException the error is reported and null is returned.
     */
    private static byte[] metaObjectToArray(TMOfflineMetaData object) {
        byte[] array = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput output = null;
        try {
            output = new ObjectOutputStream(bos);
            output.writeObject(object);
            array = bos.toByteArray();
        } catch (IOException e) {
            new SolveLiaError.Builder().setTag(TAG).setThrowable(e).build().send();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                new SolveLiaError.Builder().setTag(TAG).setThrowable(e).build().send();
            }
        }

        return array;
    }

    /**
     * Reverses metaObjectToArray. Any IO or class-loading error is reported and null is returned,
     * so a caller reading a field gets a NullPointerException, which getIdFromRegion catches.
     */
    private static TMOfflineMetaData metaArrayToObject(byte[] meta) {
        TMOfflineMetaData metaObject = null;

        // A null array throws NullPointerException here before any stream is opened, which also
        // ends in id -1 in getIdFromRegion.
        ByteArrayInputStream bis = new ByteArrayInputStream(meta);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            metaObject = (TMOfflineMetaData) in.readObject();
        } catch (IOException e) {
            new SolveLiaError.Builder().setTag(TAG).setThrowable(e).build().send();
        } catch (ClassNotFoundException e) {
            new SolveLiaError.Builder().setTag(TAG).setThrowable(e).build().send();
        } finally {
            try {
                bis.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                new SolveLiaError.Builder().setTag(TAG).setThrowable(e).build().send();
            }
        }

        return metaObject;
    }
}
