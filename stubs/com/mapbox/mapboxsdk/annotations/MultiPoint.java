// Stand-in for the Mapbox Android SDK 4.x MultiPoint: base of Polyline and Polygon, holding their
// points.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPoint extends Annotation {

    private final List<LatLng> points = new ArrayList<>();

    public synchronized List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    synchronized void addPoints(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
    }
}
