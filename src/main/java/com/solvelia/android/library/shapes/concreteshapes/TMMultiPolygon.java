package com.solvelia.android.library.shapes.concreteshapes;

import android.support.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.abstractshapes.TMFillableShape;
import com.solvelia.android.library.shapes.abstractshapes.TMLineShape;
import com.solvelia.android.library.shapes.helpers.PointD;

import java.util.ArrayList;
import java.util.List;

public class TMMultiPolygon implements TMFillableShape, TMLineShape {

    private List<TMPolygon> polygons;

    /**
     * Multi polygons are described by outlines and holes; one TMPolygon is built
     * for each outline together with its holes.
     *
     * @param outlinePoints the list of outlines of each polygon
     * @param holePolygons the list of each polygon with its nested holes. Each element
     *                     in the list is a list of holes corresponding to a polygon.
     * @param mapboxMap the map the polygons are added to
     * @param shapeData wrapper data around the shape, shared by all polygons
     */
    public TMMultiPolygon(List<List<LatLng>> outlinePoints, List<List<List<LatLng>>> holePolygons, MapboxMap mapboxMap, TMShapeData shapeData) {
        // Each outline needs its own entry in the hole list, even an empty or null one, so the two
        // lists must be the same length.
        if (outlinePoints.size() != holePolygons.size()) {
            throw new AssertionError("Non-matching holes");
        }

        polygons = new ArrayList<>(outlinePoints.size());

        for (int i = 0; i < outlinePoints.size(); i++) {
            // Every polygon gets the same shapeData, so all of them share one id and compare equal
            // to each other.
            polygons.add(new TMPolygon(outlinePoints.get(i), holePolygons.get(i), mapboxMap, shapeData));
        }

    }

    @Override
    public void setNormalFillColor(int color) {
        for(TMPolygon poly: polygons) {
            poly.setNormalFillColor(color);
        }
    }

    @Override
    public void setHighlightFillColor(int color) {
        for(TMPolygon poly: polygons) {
            poly.setHighlightFillColor(color);
        }
    }

    @Override
    public boolean containsPointOnScreen(PointD point) {
        for(TMPolygon poly: polygons) {
            if (poly.containsPointOnScreen(point)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setNormalLineColor(int color) {
        for(TMPolygon poly: polygons) {
            poly.setNormalLineColor(color);
        }
    }

    @Override
    public void setHighlightLineColor(int color) {
        for(TMPolygon poly: polygons) {
            poly.setHighlightLineColor(color);
        }
    }

    @Override
    public void setLineWidth(float lineWidth) {
        for(TMPolygon poly: polygons) {
            poly.setLineWidth(lineWidth);
        }
    }

    @Override
    public PointD closestScreenPointToTarget(@NonNull PointD point) {
        throw new RuntimeException("TODO");
    }

    @Override
    public LatLng closestLatLngToTarget(@NonNull LatLng point) {
        throw new RuntimeException("TODO");
    }

    @Override
    public boolean setHighlighted(boolean highlighted) {
        boolean didChange = false;
        // A change in any polygon counts.
        for(TMPolygon poly: polygons) {
            didChange |= poly.setHighlighted(highlighted);
        }
        return didChange;
    }

    @Override
    public boolean isHighlighted() {
        // Reads the first polygon only; it relies on every polygon being highlighted together. An
        // empty multipolygon throws here.
        return firstPoly().isHighlighted();
    }

    @Override
    public boolean addToMap() {
        boolean didChange = false;
        for(TMPolygon poly: polygons) {
            // As in setHighlighted, a change in any polygon counts.
            didChange |= poly.addToMap();
        }
        return didChange;
    }

    @Override
    public boolean removeFromMap() {
        boolean didChange = false;
        for(TMPolygon poly: polygons) {
            didChange |= poly.removeFromMap();
        }
        return didChange;
    }

    @Override
    public boolean isOnMap() {
        return firstPoly().isOnMap();
    }

    @Override
    public TMShapeData getShapeData() {
        return firstPoly().getShapeData();
    }

    @Override
    public List<LatLng> getPoints() {
        throw new RuntimeException("TODO get points of multipolygon");
    }

    @Override
    public MapboxMap getMapboxMap() {
        return firstPoly().getMapboxMap();
    }

    /**
     * Throws IndexOutOfBoundsException if there are no outlines.
     */
    private TMPolygon firstPoly() {
        return polygons.get(0);
    }

}
