package com.solvelia.android.library.shapes.abstractshapes;

import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.helpers.PointD;

import java.util.List;

/**
 * Generic SolveLia representation of a shape drawn on a Mapbox map (line,
 * polygon, multi polygon etc).
 *
 * closestScreenPointToTarget() and closestLatLngToTarget both find the closest point on the shape to
 * the target point but the first method takes a point on screen in pixels and the second method
 * takes a point in geographical coordinates.
 */
public interface TMShape {

    /**
     * Find the closest point on the shape, in screen coordinates, to a point on screen
     * @param point the point on screen
     * @return the closest screen point as PointD
     */
    PointD closestScreenPointToTarget(@NonNull PointD point);

    /**
     * Find the closest point on the shape to a latlong
     * @param point the latlng to which the closest point of the line is returned
     * @return the closest point on the line to the latlng
     */
    LatLng closestLatLngToTarget(@NonNull LatLng point);

    /**
     * Set whether the shape is highlighted i.e. change its appearance.
     *
     * @return whether the highlighted state of the shape changed.
     */
    boolean setHighlighted(boolean highlighted);

    /**
     * Is this shape currently in the highlighted state?
     *
     * @return is the shape highlighted
     */
    boolean isHighlighted();

    /**
     * Puts the shape on the map if it isn't on the map already.
     * If it is already on the map do nothing
     *
     * @return true if the shape was actually added to the map.
     */
    boolean addToMap();

    /**
     * Removes the shape from the map if it is already there.
     * If it isn't on the map do nothing
     *
     * @return true if the shape was actually removed from the map.
     */
    boolean removeFromMap();

    /**
     * Does the shape get displayed on the map?
     *
     * @return is the shape on the map
     */
    boolean isOnMap();

    /**
     * Certain information about shapes i.e. name, location, timestamp etc.
     * is stored in a helper TMShapeData object.
     *
     * @return {@link com.solvelia.android.library.shapes.TMShapeData} associated with the shape.
     */
    TMShapeData getShapeData();

    /**
     * Retrieve the list of points that describe the shape.
     *
     * @return list of points that describe the shape.
     */
    List<LatLng> getPoints();

    /** Retrieve the map the shape is drawn on.
     */
    MapboxMap getMapboxMap();
}
