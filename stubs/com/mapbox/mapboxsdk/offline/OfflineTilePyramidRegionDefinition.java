// Stand-in for the Mapbox Android SDK 4.x OfflineTilePyramidRegionDefinition: a style, bounds and
// zoom range; it counts the Web Mercator tiles they cover.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

/**
 * Sums tiles per whole zoom from ceil(minZoom) to floor(maxZoom), clamping latitude and tile
 * indices to the map; unlike the SDK class, only the bounds can be read back here.
 */
public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {

    private static final double MAX_LATITUDE = 85.0511287798066;

    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom,
                                              double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Number of XYZ tiles covering the bounds, summed over each integer zoom from minZoom to
     * maxZoom.
     */
    long tileCount() {
        long total = 0;
        for (int z = (int) Math.ceil(minZoom); z <= (int) Math.floor(maxZoom); z++) {
            long n = 1L << z;
            long west = tileX(bounds.getLonWest(), n);
            long east = tileX(bounds.getLonEast(), n);
            long north = tileY(bounds.getLatNorth(), n);
            long south = tileY(bounds.getLatSouth(), n);
            total += (east - west + 1) * (south - north + 1);
        }
        return total;
    }

    private static long tileX(double longitude, long n) {
        long x = (long) Math.floor((longitude + 180.0) / 360.0 * n);
        return Math.max(0, Math.min(n - 1, x));
    }

    private static long tileY(double latitude, long n) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        long y = (long) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
        return Math.max(0, Math.min(n - 1, y));
    }
}
