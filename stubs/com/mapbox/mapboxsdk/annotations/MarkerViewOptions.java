// Stand-in for the Mapbox Android SDK 4.x MarkerViewOptions: builder-style description of a
// MarkerView to add to the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * The options may be reused: each {@link #getMarker()} builds a new MarkerView from the current
 * values.
 */
public class MarkerViewOptions {

    private LatLng position;
    private Icon icon;
    private String title;
    private String snippet;

    public MarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerViewOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerViewOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerViewOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Used by the map to make the MarkerView it adds. */
    public MarkerView getMarker() {
        return new MarkerView(position, icon, title, snippet);
    }
}
