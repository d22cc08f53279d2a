// Stand-in for the Mapbox Android SDK 4.x Polyline: a line through points, with width and colour
// kept as state.
package com.mapbox.mapboxsdk.annotations;

/**
 * Made and filled in by {@link PolylineOptions}.
 */
public final class Polyline extends MultiPoint {

    private volatile float width = 10f;
    private volatile int color = 0xFF000000;

    Polyline() {
    }

    void setWidth(float width) {
        this.width = width;
    }

    void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
