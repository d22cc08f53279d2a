// Stand-in for the Mapbox Android SDK 4.x CameraPosition: an immutable camera (target, zoom, tilt,
// bearing), where a Builder leaves fields it was not given "unset".
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A camera. A position made by {@link Builder} may have unset fields: a null target, or -1 for
 * zoom, tilt or bearing; the map keeps its current value for each of them.
 */
public final class CameraPosition {

    /** Value of a zoom, tilt or bearing that was not set. */
    static final double UNSET = -1;

    public final LatLng target;
    public final double bearing;
    public final double tilt;
    public final double zoom;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
    }

    /**
     * Builds a position; fields not given stay unset.
     */
    public static final class Builder {
        private LatLng target;
        private double zoom = UNSET;
        private double tilt = UNSET;
        private double bearing = UNSET;

        public Builder() {
        }

        /** Starts from every field of an existing position. */
        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                zoom = previous.zoom;
                tilt = previous.tilt;
                bearing = previous.bearing;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
