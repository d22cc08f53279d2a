// Stand-in for the Mapbox Android SDK 4.x Polygon: a closed shape through points, with stroke and
// fill colours kept as state.
package com.mapbox.mapboxsdk.annotations;

/**
 * Made and filled in by {@link PolygonOptions}.
 */
public final class Polygon extends MultiPoint {

    private volatile int strokeColor = 0xFF000000;
    private volatile int fillColor = 0xFF000000;

    Polygon() {
    }

    void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
