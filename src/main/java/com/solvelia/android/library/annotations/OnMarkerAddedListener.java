/*
 * Callback that receives a marker once it has been added.
 */
package com.solvelia.android.library.annotations;

import com.mapbox.mapboxsdk.annotations.Marker;

public interface OnMarkerAddedListener {
    void markerAdded(Marker mark);
}
