package com.solvelia.android.library.shapes.concreteshapes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.abstractshapes.TMFillableShape;
import com.solvelia.android.library.shapes.abstractshapes.TMFillableShapeBase;
import com.solvelia.android.library.shapes.abstractshapes.TMLineShape;
import com.solvelia.android.library.shapes.helpers.DistanceCalculator;
import com.solvelia.android.library.shapes.helpers.PointD;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A polygon with optional holes, made of:
 *
 * 1.) A TMFillableShapeBase for the fill. Its points are the outline followed, for each hole,
 * by a bridge from the last point into the hole, the points around the hole back to its first
 * one, and back to the same point, so the fill does not cover the holes:
 * [P0,P1,...,Pn,H1,H2,...,Hm,H1,Pn]
 *
 * 2.) A TMPolyline for the main shape outline.
 *
 * 3.) A TMPolyline for the border of each hole.
 */
public class TMPolygon implements TMLineShape, TMFillableShape {

    private final TMFillableShape mainShape;
    private final TMLineShape mainShapeBorder;
    private final Collection<TMLineShape> holeBorders;

    /**
     * Basic initializer for TMPolygon. See the class definition (above) for a proper explanation
     *
     * @param outlinePoints the main shape outline. Must be >= 2 points
     * @param holePolygons the holes cut out of the main shape. Can be null or zero length
     * @param mapboxMap mapbox data-structure which the shape is added to
     * @param shapeData wrapper data around the shape (id, name) etc.
     */
    public TMPolygon(@Size(min = 2) List<LatLng> outlinePoints, @Nullable List<List<LatLng>> holePolygons, MapboxMap mapboxMap, TMShapeData shapeData) {
        // The border uses the outline alone, so the bridge lines added to the fill below are never
        // stroked.
        mainShapeBorder = new TMPolyline(outlinePoints, mapboxMap, shapeData);

        if (holePolygons == null) {
            holePolygons = Collections.emptyList();
        }

        holeBorders = new ArrayList<>();
        for (List<LatLng> hole : holePolygons) {
            holeBorders.add(new TMPolyline(hole, mapboxMap, shapeData));
        }

        // A copy, so appending the hole bridges leaves the caller's outline and the border's
        // points untouched.
        final List<LatLng> mainShapePoints = new ArrayList<>(outlinePoints);

        for (List<LatLng> hole : holePolygons) {
            // The anchor is the last point of the list so far. After the first hole it is again
            // the outline's last point, since each hole ends by returning to it.
            final LatLng anchor = mainShapePoints.get(mainShapePoints.size() - 1);
            //Get the closest point on the hole to the anchor (whatever is the last point of mainShapePoints)
            int holeClosestPointIndex = DistanceCalculator.getClosestPointIndex(anchor, hole);

            //Now rotate the hole polygon so holeClosestPoint is first
            final List<LatLng> rotatedHole = rotateToMakeIndexFirst(hole, holeClosestPointIndex);

            //Bridge from the anchor into the hole and go around it, closing the hole's ring
            mainShapePoints.addAll(rotatedHole);
            mainShapePoints.add(rotatedHole.get(0));
            //Move back to the original anchor ready for the next hole
            mainShapePoints.add(anchor);
        }

        // Example with outline [P0,P1,P2] and one hole [H0,H1,H2] where H1 is nearest P2: the fill
        // points are [P0,P1,P2,H1,H2,H0,H1,P2].
        mainShape = new TMFillableShapeBase(mainShapePoints, mapboxMap, shapeData);
    }

    //Rotate holePolygon so the element at index comes first:
    //the elements before index [0:(index - 1)] form the end of the new list
    //and keep their order
    private static <T> List<T> rotateToMakeIndexFirst(List<T> holePolygon, int index) {
        List<T> rotHolePoly = new ArrayList<>(holePolygon);

        // Moves the head to the tail index times. For example, index 2 on [A,B,C,D] gives
        // [C,D,A,B].
        for (int i = 0; i < index; i++) {
            rotHolePoly.add(rotHolePoly.remove(0));
        }

        return rotHolePoly;
    }

    @Override
    public PointD closestScreenPointToTarget(@NonNull PointD point) {
        //TODO the closest point will only be the main shapes closest point. Often this
        //will be OK but if we are rendering this with hole fill colors/images etc
        //then we probably shouldn't choose a point if it lies within a 'hole'
        return mainShape.closestScreenPointToTarget(point);
    }

    /**
     * See {@link #closestScreenPointToTarget(PointD)} for some minor notes about this
     * method except that it deals with latitude and longitudes not on screen coordinates
     */
    @Override
    public LatLng closestLatLngToTarget(@NonNull LatLng point) {
        return mainShape.closestLatLngToTarget(point);
    }

    @Override
    public boolean setHighlighted(boolean highlighted) {
        // Only the fill's result is returned; the borders follow the same state.
        final boolean didChange = mainShape.setHighlighted(highlighted);
        mainShapeBorder.setHighlighted(highlighted);
        for (TMLineShape hole : holeBorders) {
            hole.setHighlighted(highlighted);
        }
        return didChange;
    }

    @Override
    public boolean isHighlighted() {
        //mainShape represents the fillable background of the shape so it isn't affected
        //by the border lines
        return mainShape.isHighlighted();
    }

    @Override
    public boolean addToMap() {
        // The fill's on-map state stands for the whole polygon; if it was already added, the
        // borders are assumed to be added too and are skipped.
        boolean didChange = mainShape.addToMap();
        if (!didChange) {
            return false;
        }

        mainShapeBorder.addToMap();
        for (TMLineShape hole : holeBorders) {
            hole.addToMap();
        }

        return true;
    }

    @Override
    public boolean removeFromMap() {
        // Follows the same rule as addToMap: borders are removed only when the fill actually was.
        final boolean didChange = mainShape.removeFromMap();
        if (!didChange) {
            return false;
        }

        mainShapeBorder.removeFromMap();
        for (TMLineShape hole : holeBorders) {
            hole.removeFromMap();
        }

        return true;
    }

    @Override
    public boolean isOnMap() {
        //mainShape == the shape on the map so check that
        return mainShape.isOnMap();
    }

    @Override
    public TMShapeData getShapeData() {
        return mainShape.getShapeData();
    }

    @Override
    public List<LatLng> getPoints() {
        //mainShape == the main shape fill on the map so check that
        return mainShape.getPoints();
    }

    @Override
    public void setNormalLineColor(int color) {
        mainShapeBorder.setNormalLineColor(color);
        for (TMLineShape hole : holeBorders) {
            hole.setNormalLineColor(color);
        }
    }

    @Override
    public void setHighlightLineColor(int color) {
        mainShapeBorder.setHighlightLineColor(color);
        for (TMLineShape hole : holeBorders) {
            hole.setHighlightLineColor(color);
        }
    }

    @Override
    public void setLineWidth(float lineWidth) {
        mainShapeBorder.setLineWidth(lineWidth);
        for (TMLineShape hole : holeBorders) {
            hole.setLineWidth(lineWidth);
        }
    }

    @Override
    public void setNormalFillColor(int color) {
        // The fill colour affects only mainShape; the line borders have no fill.
        mainShape.setNormalFillColor(color);
    }

    @Override
    public void setHighlightFillColor(int color) {
        mainShape.setHighlightFillColor(color);

    }

    @Override
    public boolean containsPointOnScreen(PointD point) {
        // Tests the bridged fill outline, so whether a point inside a hole counts depends on how
        // DistanceCalculator treats that point sequence.
        return mainShape.containsPointOnScreen(point);
    }

    @Override
    public MapboxMap getMapboxMap() {
        return mainShape.getMapboxMap();
    }

}
