/*
 * Draws a filled area as a Mapbox polygon: it returns polygon options and null polyline options,
 * so the base class's addToMap takes its polygon branch. Highlighting switches currentFillColor
 * between the normal and highlight colours. The colour setters call update, which recomputes the
 * current colour and, if the shape is on the map, removes and re-adds it. Hit testing converts a
 * screen point to a LatLng with the map's projection and tests it against the shape's points.
 */
package com.solvelia.android.library.shapes.abstractshapes;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.TMShapeDefaults;
import com.solvelia.android.library.shapes.helpers.DistanceCalculator;
import com.solvelia.android.library.shapes.helpers.PointD;

import java.util.List;

public class TMFillableShapeBase extends TMAbstractShape implements TMFillableShape {

    private int normalFillColor = TMShapeDefaults.Fill.NORMAL_COLOR;
    private int highlightFillColor = TMShapeDefaults.Fill.HIGHLIGHT_COLOR;
    /**
     * Starts as the normal colour because a new shape is not highlighted; the field initialisers
     * run in order, so normalFillColor is already set here.
     */
    private int currentFillColor = normalFillColor;

    public TMFillableShapeBase(@NonNull @Size(min = 2) List<LatLng> points, @NonNull MapboxMap mapboxMap, TMShapeData shapeData) {
        super(points, mapboxMap, shapeData);
    }

    @Override
    protected void setHighlightedOn() {
        currentFillColor = highlightFillColor;
    }

    @Override
    protected void setHighlightedOff() {
        currentFillColor = normalFillColor;
    }

    @Override
    @Nullable
    protected PolylineOptions getPolylineOptions() {
        return null;
    }

    @Override
    @Nullable
    protected PolygonOptions getPolygonOptions() {
        // Rebuilt on every addToMap, so the polygon uses the fill colour current at that moment,
        // after applyFillOpacity; getPoints here is the unmodifiable view of the constructor's
        // list.
        return new PolygonOptions().addAll(getPoints()).strokeColor(getStrokeColor()).fillColor(TMShapeDefaults.Fill.applyFillOpacity(currentFillColor));
    }

    /**
     * Polygons have a transparent stroke color by default,
     * child classes can provide their own implementation
     */
    protected int getStrokeColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void setNormalFillColor(int color) {
        normalFillColor = color;
        // update reapplies the highlight state first, so changing the colour of the state now
        // shown is visible at once; off the map the colour is only stored until the next add.
        update();
    }

    @Override
    public void setHighlightFillColor(int color) {
        highlightFillColor = color;
        update();
    }

    @Override
    public boolean containsPointOnScreen(PointD point) {
        // The projection uses the camera at call time, so the same screen point can map to a
        // different LatLng after the map moves.
        return DistanceCalculator.polygonContainsPoint(getMapboxMap().getProjection().fromScreenLocation(point.toPointF()), getPoints());
    }

    @Override
    public LatLng closestLatLngToTarget(@NonNull LatLng point) {
        return super.closestLatLngToTarget(point);
    }

    @Override
    public PointD closestScreenPointToTarget(@NonNull PointD point) {
        return super.closestScreenPointToTarget(point);
    }

    @Override
    public List<LatLng> getPoints() {
        return super.getPoints();
    }

    @Override
    public MapboxMap getMapboxMap() {
        return super.getMapboxMap();
    }
}
