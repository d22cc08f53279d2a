// Stand-in for the Mapbox Android SDK 4.x Annotation: base of everything put on the map (markers,
// polylines, polygons); it knows the map it was added to.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation {

    private volatile MapboxMap mapboxMap;

    /**
     * Set by the map when the annotation is added, and cleared (null) when it is removed.
     */
    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    /** The map holding this annotation, or null when it is not on a map. */
    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }
}
