package com.solvelia.android.library.shapes.abstractshapes;

/**
 * Shapes that have an outline (line) these can be lines/polylines
 * or the outlines of polygons
 */
public interface TMLineShape extends TMShape {

    /**
     * Set the Line color (In ARGB format) for when the line is displayed in its normal state
     * i.e. highlighted == false
     */
    void setNormalLineColor(int color);

    /**
     * Set the Line color (In ARGB format) for when the line is displayed in its highlighted state
     * i.e. highlighted == true
     */
    void setHighlightLineColor(int color);

    /**
     * Set the line thickness.
     */
    void setLineWidth(float lineWidth);

}
