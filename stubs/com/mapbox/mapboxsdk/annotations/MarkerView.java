// Stand-in for the Mapbox Android SDK 4.x MarkerView: a marker drawn as a view, with anchor,
// visibility, alpha and rotation kept as state.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Made by the map from {@link MarkerViewOptions}. A hidden MarkerView cannot be tapped.
 */
public class MarkerView extends Marker {

    private volatile boolean visible = true;
    private volatile float anchorU = 0.5f;
    private volatile float anchorV = 1f;
    private volatile float alpha = 1f;
    private volatile float rotation;

    MarkerView(LatLng position, Icon icon, String title, String snippet) {
        super(position, icon, title, snippet);
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Read by the stand-in's map view, which skips hidden views when hit-testing taps. */
    public boolean isVisible() {
        return visible;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
