package com.solvelia.android.library.shapes;

import android.graphics.Color;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.net.requestdata.ShapeResponseData;
import com.solvelia.android.library.shapes.abstractshapes.TMFillableShape;
import com.solvelia.android.library.shapes.abstractshapes.TMLineShape;
import com.solvelia.android.library.shapes.abstractshapes.TMShape;
import com.solvelia.android.library.shapes.concreteshapes.TMMultiPolygon;
import com.solvelia.android.library.shapes.concreteshapes.TMPolygon;
import com.solvelia.android.library.shapes.concreteshapes.TMPolyline;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

public class TMShapeFactory {

    private final MapboxMap mapboxMap;
    private final WKTReader wktReader;

    public TMShapeFactory(MapboxMap mapboxMap, WKTReader wktReader) {
        this.mapboxMap = mapboxMap;
        this.wktReader = wktReader;
    }


    public TMShape createShape(ShapeResponseData data) throws ParseException {
        Geometry geometry = wktReader.read(data.getWkt()); // Throws parse exception
        // Color.parseColor throws IllegalArgumentException for an unparseable colour; this is not
        // caught where the response is handled.
        return geometryToTMShape(geometry, data.getId(), Color.parseColor(data.getNormalColor()), Color.parseColor(data.getHighlightColor())); // Throws IllegalArgumentException, which is a runtimeException
    }

    /**
     * Returns null for unsupported geometry types, otherwise a shape of the matching subtype
     */
    private TMShape geometryToTMShape(Geometry geometry, int id, int normalColor, int highlightColor) {
        TMShape shape = null;

        // Only these three JTS types are mapped; points, multilines and collections produce null.
        if (geometry instanceof LineString) {
            shape = getTmShapeFromLineString((LineString)geometry, id);
        } else if (geometry instanceof Polygon) {
            shape = getTmShapeFromPolygon((Polygon)geometry, id);
        } else if (geometry instanceof MultiPolygon) {
            shape = getTmShapeFromMultiPolygon((MultiPolygon)geometry, id);
        }

        // Both colours are used for both line and fill settings; a shape that is both a line and
        // fillable gets the same pair twice.
        if(shape == null) {
            // Unknown type or unsupported - gracefully return null
            return null;
        } else {
            // Configure line colors
            if (shape instanceof TMLineShape) {
                TMLineShape lineShape = (TMLineShape)shape;
                lineShape.setNormalLineColor(normalColor);
                lineShape.setHighlightLineColor(highlightColor);
            }
            // Configure fill colors
            if (shape instanceof TMFillableShape) {
                TMFillableShape fillableMapShape = (TMFillableShape)shape;
                fillableMapShape.setNormalFillColor(normalColor);
                fillableMapShape.setHighlightFillColor(highlightColor);
            }
        }

        return shape;
    }

    /**
     * Produces a Polygon, which is guaranteed to be non-null.
     */
    private TMShape getTmShapeFromPolygon(Polygon polygon, int id) {
        List<LatLng> unholedOutline = getLatLngsFromLineString(polygon.getExteriorRing());

        List<List<LatLng>> holes = new ArrayList<>();
        for (int x = 0; x < polygon.getNumInteriorRing(); x++) {
            holes.add(getLatLngsFromLineString(polygon.getInteriorRingN(x)));
        }

        return new TMPolygon(unholedOutline, holes, mapboxMap, new TMShapeData(id, "POLYGON"));
    }

    /**
     * Produces a TMMultiPolygon, which is guaranteed to be non-null.
     */
    private TMShape getTmShapeFromMultiPolygon(MultiPolygon multiPolygon, int id) {
        List<List<LatLng>> mergedOutlines = new ArrayList<>();
        List<List<List<LatLng>>> mergedHoles = new ArrayList<>();
        for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
            // Every member of a JTS MultiPolygon is a Polygon, so this cast does not fail.
            Polygon polygon = (Polygon)multiPolygon.getGeometryN(i);
            List<LatLng> unholedOutline = getLatLngsFromLineString(polygon.getExteriorRing());

            List<List<LatLng>> holes = new ArrayList<>();
            for (int x = 0; x < polygon.getNumInteriorRing(); x++) {
                holes.add(getLatLngsFromLineString(polygon.getInteriorRingN(x)));
            }

            mergedOutlines.add(unholedOutline);
            // mergedHoles index i holds the holes of mergedOutlines index i; the two lists must
            // stay aligned.
            mergedHoles.add(holes);

        }
        return new TMMultiPolygon(mergedOutlines, mergedHoles, mapboxMap, new TMShapeData(id, "MULTIPOLYGON"));
    }

    /**
     * Produces a list of LatLngs, a format that can be exploited by the mapboxMap API.
     */
    private List<LatLng> getLatLngsFromLineString(LineString geometry) {
        List<LatLng> latLngList = new ArrayList<>();

        for (int i = 0; i < geometry.getNumPoints(); i++) {
            Coordinate coordinate = geometry.getCoordinateN(i);
            LatLng latLng = latLngFromCoord(coordinate);
            latLngList.add(latLng);
        }

        return latLngList;
    }

    /*
     Produces a LatLng from a Coordinate. Think of this as a change in orientation, since
     mapbox uses Lat/Lng, while JTS Geometry uses Lng/Lat.
     */
    private LatLng latLngFromCoord(Coordinate coordinate) {
        // JTS X is longitude and Y is latitude; for example (174.7, -41.2) becomes LatLng(-41.2,
        // 174.7).
        double lng = coordinate.getOrdinate(Coordinate.X); //Coordinate.X refers to the first ordinate
        double lat = coordinate.getOrdinate(Coordinate.Y); //Coordinate.Y refers to the second ordinate
        return new LatLng(lat, lng);
    }

    /**
     * Produces a Polyline, which is guaranteed to be non-null.
     */
    private TMShape getTmShapeFromLineString(LineString lineString, int id) {
        List<LatLng> latLngs = getLatLngsFromLineString(lineString);
        return new TMPolyline(latLngs,  mapboxMap, new TMShapeData(id, "LINESTRING"));
    }
}
