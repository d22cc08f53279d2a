// Stand-in for the Mapbox Android SDK 4.x OfflineManager: keeps the offline regions in memory and
// answers on the main looper.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per application context; a different application gets a fresh, empty instance.
 */
public class OfflineManager {

    private static Context instanceContext;
    private static OfflineManager instance;
    private static long nextRegionId = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held in memory only, so regions are lost with the process; the SDK keeps them in its offline
     * database.
     */
    private final List<OfflineRegion> regions = new ArrayList<>();
    private volatile String accessToken;

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (instance == null || instanceContext != appContext) {
            instanceContext = appContext;
            instance = new OfflineManager();
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Stores a new region at once and posts {@code onCreate} with it on the main looper. */
    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                    final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(this, newRegionId(), definition, metadata);
        synchronized (regions) {
            regions.add(region);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(region);
            }
        });
    }

    /** Posts {@code onList} on the main looper with the regions that exist at the time of the call. */
    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] current;
        synchronized (regions) {
            current = regions.toArray(new OfflineRegion[0]);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onList(current);
            }
        });
    }

    void remove(OfflineRegion region) {
        synchronized (regions) {
            regions.remove(region);
        }
    }

    private static synchronized long newRegionId() {
        return nextRegionId++;
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }
}
