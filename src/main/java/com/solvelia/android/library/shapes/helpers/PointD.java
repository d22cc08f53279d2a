package com.solvelia.android.library.shapes.helpers;

import android.graphics.PointF;

/**
 * A point with double precision, used for screen and degree arithmetic.
 */
public class PointD {

    public final double x, y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PointD(PointF point) {
        this(point.x, point.y);
    }

    /**
     * The float cast keeps about seven significant digits.
     */
    public PointF toPointF() {
        return new PointF((float) x, (float) y);
    }
}
