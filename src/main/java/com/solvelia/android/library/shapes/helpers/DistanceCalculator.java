package com.solvelia.android.library.shapes.helpers;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class DistanceCalculator {
    private static final double EARTH_RADIUS = 6371000; // Earth's mean radius in meters

    private DistanceCalculator () { // No instantiation
    }

    /**
     * Treats coordinates as flat cartesian values; the projection is clamped to the nearer
     * endpoint when it falls outside the segment's bounding box.
     */
    public static PointD closestPointToLine(PointD point, PointD lineStart, PointD lineEnd) {
        LinearEquation line = new LinearEquation(lineStart, lineEnd);
        PointD closestPoint = line.closestPointOnLineTo(point);

        // A projection inside the segment's bounding box lies on the segment itself, since it is
        // already on the infinite line.
        if (!pointIsInInsideRect(closestPoint, lineStart, lineEnd)) {
            // If the closest point is not between the start and end points - Find the closest
            // between lineStart and lineEnd
            double startDistance = distanceBetween(point, lineStart);
            double endDistance = distanceBetween(point, lineEnd);

            // Ties go to lineEnd because the comparison is strict.
            closestPoint = startDistance < endDistance ? lineStart : lineEnd;
        }

        return closestPoint;
    }

    /**
     * Works in raw degrees with longitude as x, so results are planar approximations rather than
     * geodesic ones.
     */
    public static LatLng closestPointToLine(LatLng point, LatLng lineStart, LatLng lineEnd) {
        PointD closestPoint = DistanceCalculator.closestPointToLine(
            interpretLatLngAsPointD(point), interpretLatLngAsPointD(lineStart),
            interpretLatLngAsPointD(lineEnd));
        return interpretPointDAsLatLng(closestPoint);
    }

    /**
     * Walks each consecutive pair as a segment; the polyline is not closed, so the last-to-first
     * edge is never checked.
     */
    public static LatLng closestLatLngOnShapeToTarget(LatLng targetLatLng, List<LatLng> points) {
        double minDistance = -1;
        LatLng closestLatLng = null;

        // Needs at least one segment; a shorter list fails here instead of returning null.
        if (!(points.size() >= 2)) throw new AssertionError();

        // Calculate the distances for each closest point on each segment
        for (int p = 0; p < points.size() - 1; p++) {
            LatLng lineSegmentStart = points.get(p);
            LatLng lineSegmentEnd = points.get(p + 1);

            LatLng closestLatLngForSegment = closestPointToLine(targetLatLng, lineSegmentStart, lineSegmentEnd);
            double minDistanceForSegment = distanceBetween(targetLatLng, closestLatLngForSegment);

            if (!(minDistanceForSegment >= 0)) throw new AssertionError();

            // The value -1 marks "no segment seen yet"; real distances are never negative, so it
            // cannot clash.
            if (minDistance == -1 || minDistanceForSegment < minDistance) {
                minDistance = minDistanceForSegment;
                closestLatLng = closestLatLngForSegment;
            }

            if (!(minDistance >= 0)) throw new AssertionError();
        }
        return closestLatLng;
    }

    /**
     * Plain Euclidean distance in the same units as the inputs.
     */
    public static double distanceBetween(PointD start, PointD end) {
        return Math.hypot(end.y - start.y, end.x - start.x);
    }

    /**
     * Converts the degree distance through degreesToMeters, so the longitude spacing is not scaled
     * by latitude.
     */
    public static double distanceBetween(LatLng start, LatLng end) {
        return degreesToMeters(distanceBetween(interpretLatLngAsPointD(start), interpretLatLngAsPointD(end)));
    }

    /**
     * Bounds are inclusive and the two corners may be given in either order on each axis.
     */
    public static boolean pointIsInInsideRect(PointD point, PointD rectStart, PointD rectEnd) {
        return (isInOrder(rectStart.x, point.x, rectEnd.x) || isInOrder(rectEnd.x, point.x, rectStart.x)) &&
            (isInOrder(rectStart.y, point.y, rectEnd.y) || isInOrder(rectEnd.y, point.y, rectStart.y));
    }

    /**
     * The inverse of degreesToMeters, e.g. 6371000 m gives atan(1) = 45 degrees.
     */
    public static double metersToDegrees(double meters) {
        return Math.toDegrees(Math.atan(meters / EARTH_RADIUS));
    }

    /**
     * For example, 1 degree gives tan(0.01745) * 6371000, which is about 111200 m.
     */
    public static double degreesToMeters(double degrees) {
        // Java's % keeps the sign, so negative degrees stay negative and give negative meters.
        double modDegrees = degrees % 90; // tan has a singularity at 90 degrees
        return Math.tan(Math.toRadians(modDegrees)) * EARTH_RADIUS;
    }

    /**
     * Interprets a cartesian PointD as a LatLng coordinate (y is the latitude, x is the longitude).
     *
     * @param p The PointD cartesian coordinate to translate.
     * @return The LatLng coordinate equivalent to the cartesian coordinate.
     */
    public static LatLng interpretPointDAsLatLng(PointD p) {
        return new LatLng(p.y, p.x);
    }

    /**
     * Interprets a LatLng coordinate as a cartesian PointD (x is the longitude, y is the latitude).
     *
     * @param l The LatLng coordinate to translate.
     * @return The PointD cartesian coordinate equivalent to the LatLng coordinate.
     */
    public static PointD interpretLatLngAsPointD(LatLng l) {
        return new PointD(l.getLongitude(), l.getLatitude());
    }

    /**
     * Returns -1 for an empty list; on ties the earlier index wins.
     */
    public static int getClosestPointIndex(LatLng target, List<LatLng> points) {
        int closestPointIndex = -1;
        double closestDistance = -1;

        for (int i = 0; i < points.size(); i++) {
            double distance = distanceBetween(target, points.get(i));
            if (closestDistance == -1 || distance < closestDistance) {
                closestPointIndex = i;
                closestDistance = distance;
            }
        }

        return closestPointIndex;
    }

    private static boolean isInOrder(double a, double b, double c) {
        return a <= b && b <= c;
    }

    // A LatLng point is inside the polygon if a ray from the LatLng point crosses the polygon an odd number of times.
    public static boolean polygonContainsPoint(LatLng target, List<LatLng> polygonLatLngs) {
        boolean result = false;

        // j trails i by one and starts at the last vertex, so the closing edge is included without
        // repeating the first point.
        for (int i = 0, j = polygonLatLngs.size() - 1; i < polygonLatLngs.size(); j = i++) {
            // The strict > on both ends counts a vertex lying on the ray's latitude for only one
            // of its two edges, and it also means the division below never runs for a horizontal
            // edge.
            if (((polygonLatLngs.get(i).getLatitude() > target.getLatitude()) != (polygonLatLngs.get(j).getLatitude() > target.getLatitude())) &&
                (target.getLongitude() < (polygonLatLngs.get(j).getLongitude() - polygonLatLngs.get(i).getLongitude()) * (target.getLatitude() - polygonLatLngs.get(i).getLatitude()) / (polygonLatLngs.get(j).getLatitude() - polygonLatLngs.get(i).getLatitude()) + polygonLatLngs.get(i).getLongitude())) {
                result = !result;
            }
        }

        return result;
    }
}
