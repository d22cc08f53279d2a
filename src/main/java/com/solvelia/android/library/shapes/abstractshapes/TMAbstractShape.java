package com.solvelia.android.library.shapes.abstractshapes;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.mapbox.mapboxsdk.annotations.MultiPoint;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.helpers.DistanceCalculator;
import com.solvelia.android.library.shapes.helpers.PointD;

import java.util.Collections;
import java.util.List;

/**
 * Generic SolveLia representation of a shape drawn on a Mapbox map (line, polygon etc).
 * <p/>
 * Subclasses provide the Mapbox options through {@link #getPolylineOptions()} or
 * {@link #getPolygonOptions()} (exactly one of them must return a non-null object), so that
 * adding the shape to and removing it from the map can be handled here.
 * <p/>
 * The points are exposed through Collections.unmodifiableList so that they cannot be mutated
 * through {@link #getPoints()}.
 * <p/>
 * closestScreenPointToTarget() and closestLatLngToTarget() both find the closest point on the shape
 * to the target point, but the first method takes a point on screen in pixels and the second method
 * takes a point in geographical coordinates.
 */
public abstract class TMAbstractShape implements TMShape {

    /**
     * Reset by setHighlighted only; it picks which of setHighlightedOn or setHighlightedOff
     * update() applies.
     */
    private boolean isHighlighted;
    /**
     * Set before the options are read in addToMap, so a thrown options error still leaves this
     * true.
     */
    private boolean isOnMap;
    private final MapboxMap mapboxMap;
    private final List<LatLng> points;
    private final TMShapeData shapeData;
    /**
     * The annotation object taken from the options; removeFromMap hands it to the map and clears
     * it, so it is null whenever the shape is off the map.
     */
    private MultiPoint mapboxMultipoint;

    /**
     * Basic initializer for TMAbstractShape.
     *
     * @param points   primitive data describing the shape itself. Must be more two or more values
     * @param mapboxMap mapbox data-structure which the shape is added to. Must not be null
     * @param shapeData wrapper data around the shape (id, name) etc.
     */
    public TMAbstractShape(@NonNull @Size(min = 2) List<LatLng> points, @NonNull MapboxMap mapboxMap, TMShapeData shapeData) {
        // The annotation only checks lint; this enforces the two-point minimum at run time, for
        // example a one-point list throws here.
        if (points.size() < 2) {
            throw new IllegalArgumentException("points argument is too small");
        }
        // The list is kept, not copied, so changes made by the caller after construction show up
        // in later draws and distance queries.
        this.points = points;
        this.mapboxMap = mapboxMap;
        this.shapeData = shapeData;
    }

    /**
     * Find the closest point on the shape, in screen coordinates, to a point on screen
     * @param point the point on screen
     * @return the closest screen point as PointD
     */
    @Override
    public PointD closestScreenPointToTarget(@NonNull PointD point) {
        // Converts the screen point to a LatLng, searches in geographic space, then projects the
        // result back, so the answer follows the map's current projection.
        final LatLng targetLatLng = mapboxMap.getProjection().fromScreenLocation(point.toPointF());
        final LatLng shapeLatLng = DistanceCalculator.closestLatLngOnShapeToTarget(targetLatLng, points);
        final PointF shapePointInScreencoordinates = mapboxMap.getProjection().toScreenLocation(shapeLatLng);
        return new PointD(shapePointInScreencoordinates);
    }

    /**
     * Find the closest point on the shape to a latlong
     *
     * @param point the latlng to which the closest point of the line is returned
     * @return the closest point on the line to the latlng
     */
    @Override
    public LatLng closestLatLngToTarget(@NonNull LatLng point) {
        return DistanceCalculator.closestLatLngOnShapeToTarget(point, points);
    }

    @Override
    public boolean setHighlighted(boolean highlighted) {
        // Returns false and skips redraw when the state is unchanged, so repeated calls with the
        // same value cost nothing.
        boolean changed = highlighted != isHighlighted;
        if (changed) {
            isHighlighted = highlighted;
            if (isHighlighted) {
                setHighlightedOn();
            } else {
                setHighlightedOff();
            }
            // Only a shape on the map needs redrawing; an off-map shape picks up the new colours
            // when addToMap next builds its options.
            if (isOnMap) {
                redraw();
            }
        }
        return changed;
    }

    /**
     * Puts the shape on the map if it isn't on the map already.
     * If it is already on the map do nothing
     *
     * @return true if the shape was actually added to the map.
     */
    @Override
    public boolean addToMap() {
        boolean didAddShape = false;

        // The flag is set before the options are built, so an exception from
        // throwOptionsImplementationError leaves the shape marked as on the map with no
        // annotation.
        if (!isOnMap) {
            isOnMap = true;

            final PolylineOptions polylineOptions = getPolylineOptions();
            if (polylineOptions != null) {
                // Keep the annotation so that removeFromMap can take it off the map later.
                mapboxMultipoint = polylineOptions.getPolyline();
                mapboxMap.addPolyline(polylineOptions);
                // Checked after adding, so a subclass returning both options still gets the
                // polyline drawn before the error is thrown.
                if (getPolygonOptions() != null) {
                    throwOptionsImplementationError();
                }
                didAddShape = true;
            } else {
                final PolygonOptions polygonOptions = getPolygonOptions();
                if (polygonOptions != null){
                    mapboxMultipoint = polygonOptions.getPolygon();
                    mapboxMap.addPolygon(polygonOptions);
                    didAddShape = true;
                }
                else {
                    throwOptionsImplementationError();
                }
            }
        }

        return didAddShape;
    }

    /**
     * AssertionError is an Error, not an exception, so ordinary catch (Exception) blocks do not
     * absorb it.
     */
    private void throwOptionsImplementationError() {
        throw new AssertionError("getPolygonOptions() XOR getPolylineOptions() must return a non-null object");
    }

    /**
     * Removes the shape from the map if it is already there.
     * If it isn't on the map do nothing
     *
     * @return true if the shape was actually removed from the map.
     */
    @Override
    public boolean removeFromMap() {
        boolean didRemoveShape = false;
        if (isOnMap) {
            mapboxMap.removeAnnotation(mapboxMultipoint);
            mapboxMultipoint = null;
            didRemoveShape = true;
            isOnMap = false;
        }
        return didRemoveShape;
    }

    @Override
    public TMShapeData getShapeData() {
        return shapeData;
    }

    @Override
    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    /**
     * Works by removing and re-adding, because the options are rebuilt from the current colours
     * and width each time addToMap runs.
     */
    protected void redraw() {
        if (!isOnMap) {
            throw new AssertionError();
        }
        // removeFromMap clears isOnMap, which lets the following addToMap add the shape again.
        removeFromMap();
        addToMap();
    }

    @Override
    public boolean isHighlighted() {
        return isHighlighted;
    }

    @Override
    public boolean isOnMap() {
        return isOnMap;
    }

    /**
     * Retrieve the map the shape is drawn on.
     */
    @Override
    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /**
     * Call when any property on the class has changed e.g. color changes
     * and we need to calculate and apply the new attributes to the underlying
     * mapbox annotation i.e. changes to lineColor
     */
    protected void update() {
        // Re-applies the current highlight state so a changed colour takes effect even though the
        // highlight flag stays the same.
        if (isHighlighted()) {
            setHighlightedOn();
        } else {
            setHighlightedOff();
        }

        if (isOnMap) {
            redraw();
        }
    }

    /**
     * Applies the highlighted appearance; called when the shape becomes highlighted.
     * Child classes decide what actually changes.
     */
    protected abstract void setHighlightedOn();

    /**
     * @see #setHighlightedOn()
     */
    protected abstract void setHighlightedOff();

    @Nullable
    protected abstract PolylineOptions getPolylineOptions();

    @Nullable
    protected abstract PolygonOptions getPolygonOptions();

    @Override
    public int hashCode() {
        // Agrees with equals, since both depend only on the id; a null shapeData throws here.
        return shapeData.getId();
    }

    /**
     * Shapes are the same if they have the same ID
     *
     * @param o object to compare
     * @return true if o is the same object instance or o is a TMShape with the same id
     */
    @Override
    public boolean equals(Object o) {
        boolean equals = true;
        if (o != this) {
            if (!(o instanceof TMShape)) {
                equals = false;
            } else {
                TMShape shape = (TMShape) o;

                // Compares ids only, so different shapes sharing a TMShapeData id are equal, and a
                // TMMultiPolygon with a matching id is equal as well.
                if (shapeData.getId() != shape.getShapeData().getId()) {
                    equals = false;
                }
            }
        }
        return equals;
    }

}
