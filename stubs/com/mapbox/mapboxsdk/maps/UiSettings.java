// Stand-in for the Mapbox Android SDK 4.x UiSettings: gesture and logo switches, kept as state.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private volatile boolean tiltGesturesEnabled = true;
    private volatile boolean logoEnabled = true;

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean tiltGesturesEnabled) {
        // Stored only; no gesture reads it.
        this.tiltGesturesEnabled = tiltGesturesEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        this.logoEnabled = enabled;
    }
}
