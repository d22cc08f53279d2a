// Stand-in for the Mapbox Android SDK 4.x PolygonOptions: builder-style description of a Polygon;
// it wraps the very Polygon object the map will add.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolygonOptions {

    private final Polygon polygon = new Polygon();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        polygon.addPoints(points);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        polygon.setStrokeColor(color);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        polygon.setFillColor(color);
        return this;
    }

    /** The Polygon that {@code MapboxMap.addPolygon(this)} adds. */
    public Polygon getPolygon() {
        return polygon;
    }
}
