/*
 * Reports whether removing the offline region with the given id succeeded, passing a list of
 * offline regions either way.
 */
package com.solvelia.android.library.offline;

import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.List;

public interface OfflineAreaRemovedCallback {
    void areaRemoved(long id, List<OfflineRegion> listOfflineRegions);
    void removeFailed(long id, List<OfflineRegion> listOfflineRegions);
}
