/*
 * Draws a line as a Mapbox polyline, returning polyline options and null polygon options, as the
 * base class's addToMap requires. lineColor is the colour actually drawn; highlight on and off
 * copy the highlight or normal colour into it. Each setter stores its value and calls update,
 * which recomputes lineColor and, if the line is on the map, redraws it with fresh options.
 */
package com.solvelia.android.library.shapes.concreteshapes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.TMShapeDefaults;
import com.solvelia.android.library.shapes.abstractshapes.TMAbstractShape;
import com.solvelia.android.library.shapes.abstractshapes.TMLineShape;

import java.util.List;

/**
 * An edged shape (line or polygon outline)
 */
public class TMPolyline extends TMAbstractShape implements TMLineShape {

    private float lineWidth = TMShapeDefaults.Line.WIDTH;
    private int normalLineColor = TMShapeDefaults.Line.NORMAL_COLOR;
    private int highlightLineColor = TMShapeDefaults.Line.HIGHLIGHT_COLOR;
    /**
     * Equals the normal colour at first because a new line is not highlighted.
     */
    private int lineColor = normalLineColor;

    public TMPolyline(@NonNull @Size(min = 2) List<LatLng> points, @NonNull MapboxMap mapboxMap, TMShapeData shapeData) {
        super(points, mapboxMap, shapeData);
    }

    @Override
    protected void setHighlightedOn() {
        lineColor = highlightLineColor;
    }

    @Override
    protected void setHighlightedOff() {
        lineColor = normalLineColor;
    }

    @Override
    @Nullable
    protected PolylineOptions getPolylineOptions() {
        // Built anew on each add, so width and colour reflect the values at the last redraw.
        return new PolylineOptions().addAll(getPoints()).width(lineWidth).color(lineColor);
    }

    @Override
    @Nullable
    protected PolygonOptions getPolygonOptions() {
        // Must stay null: the base class throws AssertionError if both option methods return an
        // object.
        return null;
    }

    @Override
    public void setNormalLineColor(int color) {
        normalLineColor = color;
        // Off the map this only stores the colour; it is applied at the next addToMap.
        update();
    }

    @Override
    public void setHighlightLineColor(int color) {
        highlightLineColor = color;
        update();
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        update();
    }

}
