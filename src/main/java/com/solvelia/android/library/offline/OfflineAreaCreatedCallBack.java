/*
 * Reports whether creating an offline region succeeded or failed, passing that region.
 */
package com.solvelia.android.library.offline;

public interface OfflineAreaCreatedCallBack {
    void offlineAreaCreated(TMOfflineRegion offlineRegion);
    void offlineAreaFailed(TMOfflineRegion offlineRegion);
}
