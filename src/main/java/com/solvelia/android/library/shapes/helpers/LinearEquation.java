package com.solvelia.android.library.shapes.helpers;

/**
 * An equation
 * a*x + b*y + c = 0
 * When built from two points, a is the gradient of the line and b is -1, except for a vertical
 * line, which is x - x0 = 0 (a is 1 and b is 0).
 */
public class LinearEquation {

    public final double a, b, c;

    public LinearEquation(double a, double b, double c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /**
     * Builds the line through two points, with b = -1 and c = y - a*x for lineStart, or, when both
     * have the same x, with a = 1, b = 0 and c = -x.
     * @param lineStart first point on the line
     * @param lineEnd second point on the line
     */
    public LinearEquation(PointD lineStart, PointD lineEnd) {
        // A vertical segment has equal x values and no gradient.
        if (lineEnd.x == lineStart.x) {
            a = 1;
            b = 0;
            c = -lineStart.x;
            return;
        }
        a = (lineEnd.y - lineStart.y) / (lineEnd.x - lineStart.x);
        b = -1;
        c = lineStart.y - lineStart.x*a;
    }

    /**
     * Projects a point orthogonally onto the line.
     *
     * @param point PointD to find closest PointD on line to
     * @return closest PointD
     */
    public PointD closestPointOnLineTo(PointD point) {
        // This is the standard foot-of-perpendicular formula for ax + by + c = 0; a*a + b*b is at
        // least 1 here because b is -1 or a is 1.
        return new PointD(  (b*(b*point.x - a*point.y) - a*c) / (a*a + b*b),
            (a*(-b*point.x + a*point.y) - b*c) / (a*a + b*b));
    }

}
