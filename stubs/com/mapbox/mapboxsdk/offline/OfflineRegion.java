// Stand-in for the Mapbox Android SDK 4.x OfflineRegion: an in-memory region whose "download"
// counts its tiles done over the main looper and reports each step to its observer.
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

/**
 * While active, every 50 ms one tenth of the required tiles (at least one) is marked done and a
 * status goes to the observer, until complete. Regions over the tile limit never download.
 */
public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    /** The SDK's limit on the tiles of one region. */
    private static final long TILE_COUNT_LIMIT = 6000;
    private static final int STEP_MS = 50;

    private final OfflineManager manager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private final long requiredCount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            downloadStep();
        }
    };

    private OfflineRegionObserver observer;
    private int downloadState = STATE_INACTIVE;
    private long completedCount;
    private boolean stepping;
    private boolean deleted;

    OfflineRegion(OfflineManager manager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
        this.requiredCount = definition instanceof OfflineTilePyramidRegionDefinition
                ? ((OfflineTilePyramidRegionDefinition) definition).tileCount() : 0;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public synchronized void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    /**
     * ACTIVE starts or resumes counting (or, over the tile limit, tells the observer and stays
     * inactive); INACTIVE stops counting and reports one inactive status.
     */
    public void setDownloadState(int state) {
        OfflineRegionObserver limitObserver = null;
        synchronized (this) {
            if (deleted) {
                return;
            }
            if (state == STATE_ACTIVE) {
                if (requiredCount > TILE_COUNT_LIMIT) {
                    limitObserver = observer;
                } else {
                    downloadState = STATE_ACTIVE;
                    if (!stepping) {
                        stepping = true;
                        mainHandler.postDelayed(step, STEP_MS);
                    }
                }
            } else if (downloadState != STATE_INACTIVE) {
                downloadState = STATE_INACTIVE;
                stopStepping();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportStatus();
                    }
                });
            }
        }
        if (limitObserver != null) {
            limitObserver.mapboxTileCountLimitExceeded(TILE_COUNT_LIMIT);
        }
    }

    /** Posts the current status on the main looper, or an error if the region was deleted. */
    public void getStatus(final OfflineRegionStatusCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OfflineRegionStatus status;
                synchronized (OfflineRegion.this) {
                    status = deleted ? null : currentStatus();
                }
                if (status == null) {
                    callback.onError("Region " + id + " was deleted");
                } else {
                    callback.onStatus(status);
                }
            }
        });
    }

    /**
     * Removes the region and, as the SDK does, posts onDelete on the main looper; a second delete
     * gets onError.
     */
    public void delete(final OfflineRegionDeleteCallback callback) {
        boolean wasDeleted;
        synchronized (this) {
            wasDeleted = deleted;
            deleted = true;
            downloadState = STATE_INACTIVE;
            stopStepping();
        }
        if (wasDeleted) {
            callback.onError("Region " + id + " is already deleted");
            return;
        }
        manager.remove(this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDelete();
            }
        });
    }

    private void downloadStep() {
        synchronized (this) {
            if (!stepping || downloadState != STATE_ACTIVE || deleted) {
                stepping = false;
                return;
            }
            // Progress is made up: no tiles are fetched and onError is never called, unlike the
            // SDK's network download.
            long increment = Math.max(1, requiredCount / 10);
            completedCount = Math.min(requiredCount, completedCount + increment);
            if (completedCount < requiredCount) {
                mainHandler.postDelayed(step, STEP_MS);
            } else {
                stepping = false;
            }
        }
        reportStatus();
    }

    private void reportStatus() {
        OfflineRegionObserver current;
        OfflineRegionStatus status;
        synchronized (this) {
            current = observer;
            status = currentStatus();
        }
        if (current != null) {
            current.onStatusChanged(status);
        }
    }

    private OfflineRegionStatus currentStatus() {
        return new OfflineRegionStatus(downloadState, completedCount, requiredCount);
    }

    private void stopStepping() {
        stepping = false;
        mainHandler.removeCallbacks(step);
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
