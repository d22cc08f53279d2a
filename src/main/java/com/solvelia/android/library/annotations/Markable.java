/*
 * Supplies marker options for adding to the map, and the resulting marker.
 */
package com.solvelia.android.library.annotations;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;

@Deprecated
public interface Markable {
    MarkerOptions getOptions();

    Marker getMarker();
}
