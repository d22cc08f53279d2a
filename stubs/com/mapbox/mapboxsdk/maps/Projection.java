// Stand-in for the Mapbox Android SDK 4.x Projection: converts between positions and view pixels
// with Web Mercator, the camera target at the view centre (tilt and bearing ignored).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * The world is 512 * 2^zoom * density pixels wide. Works from any thread; each call reads the
 * camera and view size once.
 */
public class Projection {

    private static final double MAX_LATITUDE = 85.0511287798066;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        return toScreenLocation(location, mapboxMap.getCameraPosition());
    }

    public LatLng fromScreenLocation(PointF point) {
        return fromScreenLocation(point.x, point.y, mapboxMap.getCameraPosition());
    }

    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = mapboxMap.getCameraPosition();
        float width = mapView.getWidth();
        float height = mapView.getHeight();
        LatLng farLeft = fromScreenLocation(0, 0, camera);
        LatLng farRight = fromScreenLocation(width, 0, camera);
        LatLng nearLeft = fromScreenLocation(0, height, camera);
        LatLng nearRight = fromScreenLocation(width, height, camera);
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(farLeft)
                .include(farRight)
                .include(nearLeft)
                .include(nearRight)
                .build();
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, bounds);
    }

    /**
     * Tilt and bearing are ignored, unlike the SDK's projection, so points differ whenever the
     * camera is tilted or rotated.
     */
    PointF toScreenLocation(LatLng location, CameraPosition camera) {
        double worldSize = worldSize(camera.zoom);
        double x = worldX(location.getLongitude(), worldSize) - worldX(camera.target.getLongitude(), worldSize);
        double y = worldY(location.getLatitude(), worldSize) - worldY(camera.target.getLatitude(), worldSize);
        return new PointF((float) (x + mapView.getWidth() / 2.0), (float) (y + mapView.getHeight() / 2.0));
    }

    LatLng fromScreenLocation(double screenX, double screenY, CameraPosition camera) {
        double worldSize = worldSize(camera.zoom);
        double x = worldX(camera.target.getLongitude(), worldSize) + screenX - mapView.getWidth() / 2.0;
        double y = worldY(camera.target.getLatitude(), worldSize) + screenY - mapView.getHeight() / 2.0;
        double longitude = x / worldSize * 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * y / worldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private double worldSize(double zoom) {
        return 512.0 * Math.pow(2, zoom) * mapView.getResources().getDisplayMetrics().density;
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(double latitude, double worldSize) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * worldSize;
    }
}
