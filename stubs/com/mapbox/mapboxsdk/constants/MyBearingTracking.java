// Stand-in for the Mapbox Android SDK 4.x MyBearingTracking: bearing tracking modes, with the
// SDK's values.
package com.mapbox.mapboxsdk.constants;

public final class MyBearingTracking {

    public static final int NONE = 0x00000000;
    public static final int COMPASS = 0x00000004;
    public static final int GPS = 0x00000008;

    private MyBearingTracking() {
    }
}
