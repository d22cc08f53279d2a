// Stand-in for the Mapbox Android SDK 4.x PolylineOptions: builder-style description of a Polyline;
// it wraps the very Polyline object the map will add.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolylineOptions {

    private final Polyline polyline = new Polyline();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        polyline.addPoints(points);
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.setWidth(width);
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.setColor(color);
        return this;
    }

    /** The Polyline that {@code MapboxMap.addPolyline(this)} adds. */
    public Polyline getPolyline() {
        return polyline;
    }
}
