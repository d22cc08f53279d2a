// Stand-in for the Mapbox Android SDK 4.x MyLocationViewSettings: look of the user-location dot,
// kept as state (nothing is drawn).
package com.mapbox.mapboxsdk.maps.widgets;

public class MyLocationViewSettings {

    private volatile boolean enabled;
    private volatile int accuracyAlpha;
    private volatile int accuracyTintColor;
    private volatile int backgroundTintColor;
    private volatile int foregroundTintColor;

    /** Made by the map. */
    public MyLocationViewSettings() {
    }

    public void setEnabled(boolean enabled) {
        // Stored only; the SDK shows or hides the location view.
        this.enabled = enabled;
    }

    public void setAccuracyAlpha(int accuracyAlpha) {
        this.accuracyAlpha = accuracyAlpha;
    }

    public void setAccuracyTintColor(int color) {
        this.accuracyTintColor = color;
    }

    public void setBackgroundTintColor(int color) {
        this.backgroundTintColor = color;
    }

    public void setForegroundTintColor(int color) {
        this.foregroundTintColor = color;
    }
}
