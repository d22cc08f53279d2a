// Stand-in for the Mapbox Android SDK 4.x TrackingSettings: the location and bearing tracking
// modes; a location mode change is told to the map's tracking listener.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.constants.MyBearingTracking;
import com.mapbox.mapboxsdk.constants.MyLocationTracking;

public final class TrackingSettings {

    private final MapboxMap mapboxMap;
    private int locationTrackingMode = MyLocationTracking.TRACKING_NONE;
    private volatile int bearingTrackingMode = MyBearingTracking.NONE;
    private volatile boolean dismissAllTrackingOnGesture;

    TrackingSettings(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public synchronized int getMyLocationTrackingMode() {
        return locationTrackingMode;
    }

    public boolean isLocationTrackingDisabled() {
        return getMyLocationTrackingMode() == MyLocationTracking.TRACKING_NONE;
    }

    /**
     * Tells the map's OnMyLocationTrackingModeChangeListener when the mode actually changes.
     */
    public void setMyLocationTrackingMode(int mode) {
        boolean changed;
        synchronized (this) {
            changed = mode != locationTrackingMode;
            locationTrackingMode = mode;
        }
        if (changed) {
            mapboxMap.onTrackingModeChanged(mode);
        }
    }

    public void setMyBearingTrackingMode(int mode) {
        // Stored only; unlike the SDK, no compass or course rotates the camera.
        bearingTrackingMode = mode;
    }

    public void setDismissAllTrackingOnGesture(boolean dismissTrackingOnGesture) {
        this.dismissAllTrackingOnGesture = dismissTrackingOnGesture;
    }

    /** Called by the map view when a pan gesture starts. */
    void onGesture() {
        if (dismissAllTrackingOnGesture) {
            bearingTrackingMode = MyBearingTracking.NONE;
            setMyLocationTrackingMode(MyLocationTracking.TRACKING_NONE);
        }
    }
}
