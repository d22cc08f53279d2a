package com.solvelia.android.library.shapes.abstractshapes;

import com.solvelia.android.library.shapes.helpers.PointD;

/**
 * A shape with a filled interior whose fill colour depends on the highlight state.
 */
public interface TMFillableShape extends TMShape {

    /**
     * Set the Fill Color (In ARGB format) for when the shape is displayed in its normal state
     * i.e. highlighted == false
     */
    void setNormalFillColor(int color);

    /**
     * Set the Fill Color (In ARGB format) for when the shape is displayed in its highlighted state
     * i.e. highlighted == true
     */
    void setHighlightFillColor(int color);

    /**
     * Does the point lie within the shapes boundaries.
     * @param point The point on the screen (just like other screen functions) that we wish to check it the shape lies within this shape
     */
    boolean containsPointOnScreen(PointD point);
}
