// Stand-in for the Mapbox Android SDK 4.x MarkerOptions: builder-style description of a Marker to
// add to the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * The options may be reused: each {@link #getMarker()} builds a new Marker from the current values.
 */
public class MarkerOptions {

    private LatLng position;
    private Icon icon;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Used by the map to make the Marker it adds. */
    public Marker getMarker() {
        return new Marker(position, icon, title, snippet);
    }
}
