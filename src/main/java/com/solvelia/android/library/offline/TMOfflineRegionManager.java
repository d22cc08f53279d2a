/*
 * Manages offline areas by the id that TMOfflineRegion writes into region metadata: each area is a
 * group of stored Mapbox regions, one per style, and each operation lists all stored regions and
 * filters them by that id. Creation delegates to TMOfflineRegion; removal deletes every matching
 * region and reports once all deletions have answered. Pausing sets a flag that region observers
 * read through the activity to suppress errors, then deactivates unfinished downloads. Resuming
 * clears the flag and restarts each inactive, unfinished area by removing its regions and creating
 * the area again from their bounds, while a concurrent set keeps an id from being recreated twice
 * at once.
 */
package com.solvelia.android.library.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.event.offline.DownloadProgress;
import com.solvelia.android.library.utils.TLog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class TMOfflineRegionManager {

    private static final String TAG = "TMOfflineRegionManager";

    private final CordovaActivity activity;

    /**
     * Ids are added when a recreation starts and removed when it succeeds or fails; the
     * ConcurrentHashMap backing lets the Mapbox callbacks read and change it.
     */
    private final Set<Long> regionsIdsBeingRecreated = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    /**
     * Read by each TMOfflineRegion observer's onError; true from pauseAllDownloads until the next
     * resume.
     */
    private boolean areDownloadsPaused;

    public TMOfflineRegionManager(CordovaActivity activity) {
        this.activity = activity;
    }

    public boolean areDownloadsPaused() {
        return areDownloadsPaused;
    }

    public void createArea(long id, LatLngBounds bounds, OfflineAreaCreatedCallBack callBack) {
        // The wrapper is not kept; results reach the caller only through callBack and
        // DownloadProgress events.
        new TMOfflineRegion(activity, id, bounds, callBack);
    }

    /**
     * Matches every stored region carrying the id, which means one per style. Any failure takes
     * precedence over successes. If no region matches or listing fails, removeFailed gets a null
     * list.
     */
    public void removeArea(final long id, final OfflineAreaRemovedCallback callback) {
        OfflineManager.getInstance(activity).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                final List<OfflineRegion> removedRegions = new LinkedList<>();
                final List<OfflineRegion> failedRegions = new LinkedList<>();
                final List<OfflineRegion> matchingRegions = new LinkedList<>();
                for (OfflineRegion r : offlineRegions) {
                    if (TMOfflineRegion.getIdFromRegion(r) == id) {
                        matchingRegions.add(r);
                    }
                }

                // With two matching regions, the first answer leaves the count at 1 of 2 and
                // returns; the second reaches 2 and reports.
                for (final OfflineRegion r : matchingRegions) {
                    r.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                        @Override
                        public void onDelete() {
                            removedRegions.add(r);
                            reportOnceAllAnswered();
                        }

                        @Override
                        public void onError(String s) {
                            failedRegions.add(r);
                            reportOnceAllAnswered();
                        }

                        // Delete callbacks may arrive after the loop has ended, so the result
                        // is decided once every matching region has answered.
                        private void reportOnceAllAnswered() {
                            if (removedRegions.size() + failedRegions.size() < matchingRegions.size()) {
                                return;
                            }
                            if (failedRegions.size() > 0) {
                                // At least one removal failed, return the failed ones
                                callback.removeFailed(id, failedRegions);
                            } else {
                                callback.areaRemoved(id, removedRegions);
                            }
                        }
                    });
                }
                // An empty match list starts no deletion, so this is the only answer the callback
                // gets in that case.
                if (matchingRegions.isEmpty()) {
                    callback.removeFailed(id, null);
                }
            }

            @Override
            public void onError(String s) {
                callback.removeFailed(id, null);
            }
        });
    }

    public void pauseAllDownloads() {
        // Set before listing so errors raised by regions as they are paused are already
        // suppressed; a listing error is ignored and leaves the flag set.
        areDownloadsPaused = true;
        OfflineManager.getInstance(activity).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                for (final OfflineRegion r : offlineRegions) {
                    r.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                        @Override
                        public void onStatus(OfflineRegionStatus offlineRegionStatus) {
                            // Finished regions and ones already inactive are left alone, so only
                            // running downloads are stopped.
                            if (!offlineRegionStatus.isComplete() && offlineRegionStatus.getDownloadState() != OfflineRegion.STATE_INACTIVE) {
                                r.setDownloadState(OfflineRegion.STATE_INACTIVE);
                            }
                        }

                        @Override
                        public void onError(String s) {
                            TLog.d(TAG, "Error pausing download: " + s);
                        }
                    });

                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Delegates to restartAnyInactiveDownloads, which also clears the paused flag.
     */
    public void resumeInactiveDownloads() {
        restartAnyInactiveDownloads();
    }

    private void restartAnyInactiveDownloads() {
        areDownloadsPaused = false;
        OfflineManager.getInstance(activity).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                for (final OfflineRegion r : offlineRegions) {
                    // Computed once per region and captured by the status callback, which uses it
                    // for the restart and for the Failed event; both regions of an area carry the
                    // same id.
                    final long id = TMOfflineRegion.getIdFromRegion(r);
                    r.getStatus(new OfflineRegion.OfflineRegionStatusCallback() {
                        @Override
                        public void onStatus(OfflineRegionStatus offlineRegionStatus) {
                            // The set check skips areas already being recreated, which matters
                            // because both regions of one area are normally inactive together and
                            // each reports its own status.
                            if (!offlineRegionStatus.isComplete()
                                    && offlineRegionStatus.getDownloadState() == OfflineRegion.STATE_INACTIVE
                                    && !regionsIdsBeingRecreated.contains(id)) {
                                restartSingleDownload(id);
                            }
                        }

                        @Override
                        public void onError(String s) {
                            TLog.d(TAG, "Error in getStatus in restartSingleDownload");
                            // A failed status query sends a Failed event for the area without
                            // restarting it.
                            onRestartDownloadError(id);
                        }
                    });
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    private void restartSingleDownload(final long id) {
        // Reserving the id before removal makes the later status callback for the other region of
        // the same area skip it; add returning false means the id was already reserved and raises
        // AssertionError.
        boolean didAdd = regionsIdsBeingRecreated.add(id);
        if (!didAdd) {
            throw new AssertionError("This method should not have been called with the same id again before the first call didn't finish");
        }

        // Restart deletes and recreates rather than reactivating the stored regions, so a new
        // download starts for the same bounds and id.
        removeArea(id, new OfflineAreaRemovedCallback() {
            @Override
            public void areaRemoved(long areaId, List<OfflineRegion> regions) {
                if (id != areaId) {
                    throw new AssertionError();
                }

                // Each removed region carries the bounds of the area. Recreation builds all styles
                // for those bounds again, so it is done once, from the first region.
                for (OfflineRegion region : regions) {
                    if (region.getDefinition() instanceof OfflineTilePyramidRegionDefinition) {
                        OfflineTilePyramidRegionDefinition definition = (OfflineTilePyramidRegionDefinition) region.getDefinition();

                        // The id stays reserved until the new area reports created or failed.
                        createArea(id, definition.getBounds(), new OfflineAreaCreatedCallBack() {
                            @Override
                            public void offlineAreaCreated(TMOfflineRegion wrapper) {
                                if (!regionsIdsBeingRecreated.contains(id)) {
                                    throw new AssertionError("Concurrencyreally is being funny again!");
                                }
                                regionsIdsBeingRecreated.remove(id);
                            }

                            @Override
                            public void offlineAreaFailed(TMOfflineRegion wrapper) {
                                TLog.d(TAG, "Error creating area in restartSingleDownload");
                                // Releases the id before reporting, so a later resume can try this
                                // area again.
                                regionsIdsBeingRecreated.remove(id);
                                onRestartDownloadError(id);
                            }
                        });
                        break;
                    } else {
                        throw new ClassCastException("It looks like MapBox has a newtype of OfflineRegionDefinition that hasn't been taken into account");
                    }
                }
            }

            @Override
            public void removeFailed(long id, List<OfflineRegion> regions) {
                TLog.d(TAG, "Error removing area in restartSingleDownload");
                // The id is released but no Failed event is sent; if only some deletions failed,
                // the other regions of the area are already gone.
                regionsIdsBeingRecreated.remove(id);
            }
        });
    }

    /**
     * Deletes every stored region whatever its id, including ones being recreated; deletion
     * results and errors are ignored.
     */
    public void clearAreas() {
        OfflineManager.getInstance(activity).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                for (final OfflineRegion r : offlineRegions) {
                    r.delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                        @Override
                        public void onDelete() {

                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                }
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    /**
     * Each matching region calls the callback, so for an area with two regions onStatus normally
     * runs twice, once per style, with that region's own counts; onError comes only if none match.
     */
    public void getState(final long id, final OfflineRegion.OfflineRegionStatusCallback callback) {
        OfflineManager.getInstance(activity).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                boolean regionFound = false;
                for (final OfflineRegion r : offlineRegions) {
                    if (TMOfflineRegion.getIdFromRegion(r) == id) {
                        regionFound = true;
                        r.getStatus(callback);
                    }
                }
                if (!regionFound) {
                    callback.onError("Unable to find area");
                }
            }

            @Override
            public void onError(String s) {
                callback.onError(s);
            }
        });
    }

    private void onRestartDownloadError(long id) {
        try {
            // Unlike the other Failed events, this one carries an expected count of 1 instead of
            // 0.
            new DownloadProgress(activity, id, DownloadProgress.OfflineState.Failed, 0, 1).send();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
