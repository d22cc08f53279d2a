// Stand-in for the Mapbox Android SDK 4.x CameraUpdate: a camera change to apply, holding the
// wanted (possibly partly unset) position.
package com.mapbox.mapboxsdk.camera;

/**
 * Made by {@link CameraUpdateFactory}; the map applies it.
 */
public final class CameraUpdate {

    private final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    /** The wanted position; unset fields keep the map's current values. */
    public CameraPosition getCameraPosition() {
        return position;
    }
}
