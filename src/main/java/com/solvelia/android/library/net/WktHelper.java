/*
 * Builds Well-Known Text polygon strings for map areas, either from a square computed around a
 * point or from the four corners of a map's visible region. getSquareAroundLocation feeds
 * rectToWktString, and both writers put longitude before latitude, as WKT expects.
 */
package com.solvelia.android.library.net;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WktHelper {

    public static class Square {
        private final LatLng southWest;
        private final LatLng northEast;

        public Square(LatLng southWest, LatLng northEast) {
            this.southWest = southWest;
            this.northEast = northEast;
        }

        public LatLng getSouthWest() {
            return southWest;
        }

        public LatLng getNorthEast() {
            return northEast;
        }
    }

    /**
     * Creates a square around the given location.
     *
     * @param location to center square
     * @param size     of square in degrees
     * @return a {@link Square} with width and height {@code size}
     * centered around {@code location}
     */
    public static Square getSquareAroundLocation(LatLng location, double size) {
        // Half the side length, so the square extends size/2 degrees each way from the centre.
        size = size / 2.0;

        LatLng southWest = new LatLng(location.getLatitude() - size, location.getLongitude() - size);
        // Wraps a west edge past the antimeridian back into range; e.g. centre longitude -179.5
        // with size 2 gives -180.5, stored as 179.5.
        if (southWest.getLongitude() < -180.0) {
            southWest.setLongitude(southWest.getLongitude() + 360.0);
        }
        LatLng northEast = new LatLng(location.getLatitude() + size, location.getLongitude() + size);
        // Same wrap for the east edge, e.g. 180.5 becomes -179.5.
        if(northEast.getLongitude() > 180.0) {
            northEast.setLongitude(northEast.getLongitude() - 360.0);
        }

        return new Square(southWest, northEast);
    }

    public static String rectToWktString(Square area) {
        LatLng southWest = area.getSouthWest();
        LatLng northEast = area.getNorthEast();

        // Closed ring of five points, south-west, north-west, north-east, south-east and back to
        // south-west; Locale.US keeps a dot as decimal separator and %f rounds each value to six
        // decimals.
        return String.format(Locale.US, "POLYGON ((%f %f,%f %f,%f %f,%f %f,%f %f))",
                             southWest.getLongitude(), southWest.getLatitude(),

                             southWest.getLongitude(), northEast.getLatitude(),

                             northEast.getLongitude(), northEast.getLatitude(),

                             northEast.getLongitude(), southWest.getLatitude(),

                             southWest.getLongitude(), southWest.getLatitude()
        );
    }

    public static String visibleRegionToWkt(VisibleRegion region) {
        // Repeats nearLeft at the end because a WKT polygon ring must close on its first point.
        List<LatLng> points = Arrays.asList(
            region.nearLeft,
            region.farLeft,
            region.farRight,
            region.nearRight,
            region.nearLeft
        );

        StringBuilder sb = new StringBuilder("POLYGON ((");

        Iterator<LatLng> iter = points.iterator();
        while (iter.hasNext()) {
            LatLng point = iter.next();
            // Doubles are appended in their default string form, so unlike rectToWktString the
            // coordinates keep full precision and are not locale-formatted.
            sb.append(point.getLongitude()).append(' ').append(point.getLatitude());
            if (iter.hasNext()) sb.append(',');
        }

        sb.append("))");

        return sb.toString();
    }

}
