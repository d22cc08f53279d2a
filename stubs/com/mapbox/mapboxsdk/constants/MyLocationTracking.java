// Stand-in for the Mapbox Android SDK 4.x MyLocationTracking: location tracking modes, with the
// SDK's values.
package com.mapbox.mapboxsdk.constants;

public final class MyLocationTracking {

    public static final int TRACKING_NONE = 0x00000000;
    public static final int TRACKING_FOLLOW = 0x00000004;

    private MyLocationTracking() {
    }
}
