// Stand-in for the Mapbox Android SDK 4.x OfflineRegionDefinition: what an offline region covers.
package com.mapbox.mapboxsdk.offline;

public interface OfflineRegionDefinition {
}
