// Stand-in for the Mapbox Android SDK 4.x VisibleRegion: the four corners of the map view as
// positions, plus their bounds.
package com.mapbox.mapboxsdk.geometry;

/**
 * Corners of the visible map: "near" is the bottom edge of the view, "far" the top edge.
 */
public class VisibleRegion {

    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng farLeft, LatLng farRight, LatLng nearLeft, LatLng nearRight,
                         LatLngBounds latLngBounds) {
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.latLngBounds = latLngBounds;
    }
}
