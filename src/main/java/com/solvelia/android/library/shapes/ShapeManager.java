/*
 * Downloads map shapes around a fixed screen point, keeps them on the map, and highlights and
 * snaps to the nearest one. Each camera change calls onMapChanged, which rechecks highlighting at
 * once and restarts a 200 ms timer; when the timer fires, work moves to the UI thread and one
 * location request is sent, with any earlier one cancelled first. Responses are turned into shapes
 * by the factory and merged into the shared shapes set, which is emptied once it holds more than
 * 100 entries. Highlighting picks the closest highlightable shape to mapCenter, and a red dot
 * marker follows the nearest point on it when its type is snappable and not fillable;
 * getReportSnapPosition reads that marker.
 */
package com.solvelia.android.library.shapes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.event.InvalidateLocationSearch;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.ShapeInfo;
import com.solvelia.android.library.info.ShapeInfoChecker;
import com.solvelia.android.library.net.RequestCanceller;
import com.solvelia.android.library.net.requestdata.ShapeResponseData;
import com.solvelia.android.library.net.requests.ShapesByLocationRequest;
import com.solvelia.android.library.shapes.abstractshapes.TMFillableShape;
import com.solvelia.android.library.shapes.abstractshapes.TMShape;
import com.solvelia.android.library.shapes.helpers.DistanceCalculator;
import com.solvelia.android.library.shapes.helpers.PointD;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;
import com.solvelia.android.library.views.MakeReportButton;
import com.vividsolutions.jts.io.ParseException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Owns several TMShape implementations and manages shape downloading, display and snapping.
 * Needs to be notified of camera changes.
 */
public class ShapeManager {

    /**
     * Search radius passed to the location request; its unit is set by ShapesByLocationRequest.
     */
    private static final int SHAPE_SEARCH_RADIUS = 30;
    /**
     * Half the side of the square snap-dot bitmap: 10 gives a 20 by 20 pixel icon holding a circle
     * of radius 10 at its center.
     */
    private static final int DOT_RADIUS_PIXELS = 10;
    private static final String TAG = "ShapeManager";

    /**
     * The size check runs before a response is added, so the set may grow past this; the next
     * response then clears it first.
     */
    private static final int MAX_SHAPES = 100;

    private static final String shapeDownloadTimerName = "shapeDownloadTimer";

    /**
     * Debounce delay: camera changes closer together than this lead to a single download,
     * scheduled after the last change.
     */
    private static final int SHAPE_DOWNLOAD_DELAY_MS = 200;
    /**
     * Below this camera zoom couldShowSnapping fails, so every shape is unhighlighted and the pin
     * removed.
     */
    private static final int MIN_ZOOM_HIGHLIGHT_LEVEL = 10;
    /**
     * Snap threshold in density-independent pixels; screen distances are divided by display
     * density before the compare.
     */
    private static final int SHAPE_SNAP_DP = 30;

    private final CordovaActivity mActivity;
    private final MapboxMap mapboxMap;

    private final TMShapeFactory shapeFactory;
    private final ShapeInfoChecker shapeInfoChecker;
    /**
     * Screen point used both for the download position and for snapping; it is computed once, in
     * the constructor, from the view's position and size.
     */
    private final PointD mapCenter;
    private final RequestQueue queue;

    /**
     * Every shape the manager knows, whether drawn or not; clearShapes replaces it with a new
     * empty set, so it is never null after construction.
     */
    private Set<TMShape> shapes;
    /**
     * Result of the last highlight pass; may be null, and is read by updateSnapPin and
     * getReportSnapPosition.
     */
    private TMShape highlightedShape;
    /**
     * Created on the first onMapChanged that passes the type check; afterwards the same timer
     * thread is reused and only its task is replaced.
     */
    private Timer shapeDownloadTimer;
    private TimerTask shapeDownloadTimerTask;
    /**
     * Canceller for the latest location request, so the next download can cancel the one in
     * flight.
     */
    private RequestCanceller shapesRequestCanceller;
    /**
     * The snap dot currently on the map, or null when no pin is shown.
     */
    private Marker dotMarker;
    /**
     * Built once by getDotMarkerOptions and reused; its position is set before each add.
     */
    private MarkerOptions dotMarkerOptions;

    public ShapeManager(MapboxMap mapboxMap, MapView mapView, CordovaActivity activity, TMShapeFactory shapeFactory, RequestQueue queue) {
        mActivity = activity;
        this.shapeFactory = shapeFactory;
        if (mapboxMap == null || mapView == null) {
            throw new NullPointerException("mapboxMap and mapView should not be null");
        }
        // mapView is only read in the constructor, to compute mapCenter.
        this.mapboxMap = mapboxMap;

        // location of fixed snapping dot - currently the center of the screen
        mapCenter = new PointD(mapView.getLeft() + mapView.getWidth()/2, mapView.getTop() + mapView.getHeight()/2);

        shapeInfoChecker = new ShapeInfoChecker(activity);
        this.queue = queue;
        // shapes is still null here, so this only creates the empty set: nothing is removed and no
        // event is sent.
        clearShapes();
    }

    /**
     * A shape already in the set, as decided by the HashSet's equals and hashCode, is ignored.
     * Non-displayable types are kept but not drawn, so highlightShape can still draw them later.
     */
    private void addShape(TMShape shape) {
        String type = shape.getShapeData().getWktType();
        if (!shapes.contains(shape)) {
            if (shapeInfoChecker.isShapeTypeDisplayable(type)) {
                shape.addToMap();
            }
            shapes.add(shape);
        }
    }

    /**
     * changeType is not read; every change is handled the same way.
     */
    public void onMapChanged(int changeType) {
        updateShapeHighlighting();

        // A null timer means no download was ever scheduled; if ShapeInfo.ALL is not supported no
        // timer is created and nothing is downloaded, though highlighting above has already run.
        if (shapeDownloadTimer == null) {
            if (!shapeInfoChecker.isShapeTypeSupported(ShapeInfo.ALL)) {
                return;
            }
            shapeDownloadTimer = new Timer(shapeDownloadTimerName);
        } else {
            // Cancelling the pending task restarts the delay from this change; a task already
            // running is not stopped by this.
            shapeDownloadTimerTask.cancel();
        }

        shapeDownloadTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer's thread hands over to the UI thread, where the map may be read.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadShapesNearCursor();
                    }
                });
            }
        };
        shapeDownloadTimer.schedule(shapeDownloadTimerTask, SHAPE_DOWNLOAD_DELAY_MS);
    }

    private void downloadShapesNearCursor() {
        // Cancel previous
        if (shapesRequestCanceller != null && !shapesRequestCanceller.isCancelled()) {
            shapesRequestCanceller.cancel();
        }

        // Work out middle of screen
        LatLng mapCenterLatLng = mapboxMap.getProjection().fromScreenLocation(mapCenter.toPointF());

        // The request built below is attached to this canceller before it is queued.
        RequestCanceller requestCanceller = new RequestCanceller();
        // WKT puts longitude first, then latitude, and Locale.US keeps a dot as the decimal mark;
        // a center of latitude 51.5, longitude -0.12 gives "POINT(-0.120000 51.500000)".
        Request<JSONArray> request = new ShapesByLocationRequest(
                String.format(Locale.US, "POINT(%f %f)", mapCenterLatLng.getLongitude(), mapCenterLatLng.getLatitude()),
                SHAPE_SEARCH_RADIUS,
                0,
                2,
                new Response.Listener<Collection<ShapeResponseData>>() {
                    @Override
                    public void onResponse(Collection<ShapeResponseData> response) {
                        // Example: with 90 shapes held, a response of 30 brings the set to 120;
                        // the following response removes all 120 from the map before adding its
                        // own.
                        if (shapes.size() > MAX_SHAPES) {
                            clearShapes();
                        }
                        for (ShapeResponseData shapeResponseData : response) {
                            try {
                                // Only add if successfully created shape
                                TMShape newShape = shapeFactory.createShape(shapeResponseData);
                                // Null means the geometry type has no shape class; such entries
                                // are skipped.
                                if (newShape != null) {
                                    addShape(newShape);
                                }
                            } catch (ParseException e) {
                                // A malformed WKT entry is skipped, and the rest of the response
                                // is still processed.
                                e.printStackTrace();
                            }
                        }

                        // Reruns highlighting so newly added shapes near the center can be picked
                        // without another camera move.
                        updateShapeHighlighting();
                        try {
                            // Sent after every response, just as clearShapes sends it after
                            // removing shapes.
                            new InvalidateLocationSearch(mActivity).send();
                        } catch (JSONException e) {
                            new SolveLiaError.Builder(TAG, "Event error", e).addTags().build().send();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Download errors are only logged; shapes already held stay on the map.
                        TLog.d(TAG, "Error " + error);
                    }
                }, mActivity, queue);

        requestCanceller.setRequest(request);
        queue.add(request);

        // Stored after queueing so that the next download cancels this request.
        shapesRequestCanceller = requestCanceller;
    }

    /**
     * Takes every held shape off the map and starts a new set; the event is only sent when a
     * previous set existed.
     */
    private void clearShapes() {
        if (shapes != null) {
            for (TMShape shape : shapes) {
                shape.removeFromMap();
            }
            try {
                new InvalidateLocationSearch(mActivity).send();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        shapes = new HashSet<>();
    }

    /**
     * Acts only when app info lists at least one highlight type; otherwise highlight flags and the
     * pin are left as they were.
     */
    private void updateShapeHighlighting() {
        // If shape layers info is sent from backend AND it isn't empty...
        AppInfo appInfo = AppInfo.getCurrentAppInfo(mActivity);
        if (appInfo != null && appInfo.getShapeInfo() != null && !appInfo.getShapeInfo().getHighlight().isEmpty()) {
            // If we are not able to show snapping, unhighlight everything.
            if (!couldShowSnapping()) {
                // Runs even when no pin is shown, since it does nothing if dotMarker is null.
                removeSnapPinIfOnMap(); // in case it was on the map
                for (TMShape shape : shapes) {
                    unhighlightShape(shape);
                }
            } else {
                // minDist is -1 when no shape qualified and 0 when a fillable shape contains
                // mapCenter.
                ClosestShapeResult closestShapeResult = getClosestShapeResult(highlightValidatorInstance);
                double minDist = closestShapeResult.minDistance;
                highlightedShape = closestShapeResult.shape;

                for (TMShape shape : shapes) {
                    // If highlightedShape is null, just unhighlight all shapes
                    boolean isShapeHighlightable = this.shapeInfoChecker.isShapeTypeHighlightable(shape.getShapeData().getWktType());
                    // Every shape other than the chosen one is unhighlighted, so at most one shape
                    // stays highlighted.
                    if (shape != highlightedShape || !isShapeHighlightable) {
                        unhighlightShape(shape);
                    } else {
                        // We have a highlighted shape with a valid distance
                        if (isDistanceShortEnoughToSnap(minDist)) {
                            // A chosen shape always has a distance of 0 or more and within range,
                            // so this test passes for it.
                            highlightShape(shape);

                        }
                    }
                }

                // If there is no highlightedShape, then remove snap pin if its on the map...
                if (highlightedShape == null) {
                    removeSnapPinIfOnMap();

                    // Otherwise we have a highlighted shape...
                } else {
                    // We are near a snappable shape type...
                    boolean isSnappable =this.shapeInfoChecker.isShapeTypeSnappable(highlightedShape.getShapeData().getWktType());
                    // A non-snappable type can stay highlighted but gets no pin.
                    if (!isSnappable) {
                        removeSnapPinIfOnMap();
                        // TMFillableShapes aren't supported yet
                    } else if (highlightedShape instanceof TMFillableShape) {
                        TLog.d(TAG, "Snapping to TMFillableShape is not supported yet");
                        removeSnapPinIfOnMap();
                        // Nice easy case---can snap to TMLineShape
                    } else {
                        // Only non-fillable snappable shapes reach here; the pin is added or moved
                        // to the nearest point on the shape.
                        updateSnapPin();
                    }
                }
            }
        }
    }

    /**
     * Non-displayable types are put on the map only while highlighted; unhighlightShape takes them
     * off again.
     */
    private void highlightShape(TMShape shape) {
        shape.setHighlighted(true);

        if (!this.shapeInfoChecker.isShapeTypeDisplayable(shape.getShapeData().getWktType())) {
            shape.addToMap();
        }
    }

    /**
     * Displayable shapes stay on the map and only lose the highlight flag.
     */
    private void unhighlightShape(TMShape shape) {
        if (!this.shapeInfoChecker.isShapeTypeDisplayable(shape.getShapeData().getWktType())) {
            shape.removeFromMap();
        }
        shape.setHighlighted(false);
    }

    /**
     * -1 is the no-distance value from getClosestShapeResult. With density 3, 60 px is 20 dp and
     * snaps; 90 px is exactly 30 dp and does not, since the compare is strict.
     */
    private boolean isDistanceShortEnoughToSnap(double dist) {
        if (dist == -1) {
            return false;
        }
        float pixelDensity = Resources.getSystem().getDisplayMetrics().density;
        return dist / pixelDensity < SHAPE_SNAP_DP;
    }

    /*
     returns `true` if there are shapes, the main map button is in the location state and the map is zoomed in far enough
     */
    private boolean couldShowSnapping() {
        return !shapes.isEmpty() &&
                getMainMapButtonState() == MakeReportButton.STATE.Location &&
                mapboxMap.getCameraPosition().zoom >= MIN_ZOOM_HIGHLIGHT_LEVEL;
    }

    /**
     * Scans each shape once. The first fillable shape, in HashSet order, that contains mapCenter
     * wins at distance 0 and ends the scan, replacing any line found earlier; fillable shapes not
     * containing the center are ignored. Among snappable line shapes, the nearest one within snap
     * range wins.
     */
    private ClosestShapeResult getClosestShapeResult(ClosestShapeValidator validator) {
        TMShape closestShape = null;
        double minDist = -1;
        for (TMShape shape : shapes) {

            if (!validator.isValid(shape)) { continue; }
            if (shape instanceof TMFillableShape) {
                TMFillableShape fillableMapShape = (TMFillableShape)shape;
                if (fillableMapShape.containsPointOnScreen(mapCenter)) {
                    closestShape = shape;
                    minDist = 0;
                    break;
                }
            } else if (shapeInfoChecker.isShapeTypeSnappable(shape.getShapeData().getWktType())) {

                PointD closestScreenPoint = shape.closestScreenPointToTarget(mapCenter);

                double dist = DistanceCalculator.distanceBetween(closestScreenPoint, mapCenter);
                if (isDistanceShortEnoughToSnap(dist)) {
                    // minDist of -1 means nothing has been accepted yet, so the first in-range
                    // shape is always taken.
                    if (dist < minDist || minDist == -1) {
                        minDist = dist;
                        closestShape = shape;
                    }
                }
            }
        }
        return new ClosestShapeResult(minDist,closestShape);
    }

    /**
     * Returns the current state of the main map button
     */
    private MakeReportButton.STATE getMainMapButtonState() {
        // Reaches through the activity's view manager, so these must be set up before highlighting
        // runs.
        return mActivity.getViewManager().getMakeReportButton().getCurrentState();
    }


    private void removeSnapPinIfOnMap() {
        if (dotMarker != null) {
            mapboxMap.removeAnnotation(dotMarker);
            // Cleared so the next updateSnapPin adds a new marker instead of moving a removed one.
            dotMarker = null;
        }
    }

    /**
     * Draws a red filled circle on a transparent ARGB bitmap once and registers it with
     * IconFactory under a fixed name; later calls return the same options.
     */
    private MarkerOptions getDotMarkerOptions() {
        if (dotMarkerOptions == null) {
            Bitmap bitmap = Bitmap.createBitmap(DOT_RADIUS_PIXELS *2, DOT_RADIUS_PIXELS *2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);

            canvas.drawCircle(DOT_RADIUS_PIXELS,DOT_RADIUS_PIXELS, DOT_RADIUS_PIXELS, paint);

            dotMarkerOptions = new MarkerOptions().icon(IconFactory.recreate("snap-dot", bitmap));
        }
        return dotMarkerOptions;
    }

    private void updateSnapPin() {
        // The pin goes at the shape's point nearest the geographic position under mapCenter.
        LatLng mapCenterLatlng = mapboxMap.getProjection().fromScreenLocation(mapCenter.toPointF());
        LatLng newSnapPosition = highlightedShape.closestLatLngToTarget(mapCenterLatlng);
        // The first snap adds a marker; later snaps only move it, which keeps a single dot on the
        // map.
        if (dotMarker == null) {
            MarkerOptions markerOptions = getDotMarkerOptions().position(newSnapPosition);
            dotMarker = mapboxMap.addMarker(markerOptions);
        } else {
            dotMarker.setPosition(newSnapPosition);
        }
    }

    /*
    * If the manager is in a state to snap, returns the closest point on a snap-able layer.
    */
    @Nullable
    public LatLng getReportSnapPosition() {
        LatLng position = null;
        if (highlightedShape != null) {
            // Returns the dot position only while a pin is shown and the highlighted shape is
            // snappable; otherwise null.
            boolean highlightable = this.shapeInfoChecker.isShapeTypeSnappable(highlightedShape.getShapeData().getWktType());
            if (highlightable && dotMarker != null) {
                position = dotMarker.getPosition();
            }
        }
        return position;
    }

    @Nullable
    public TMShapeData getHighlightedShapeData() {
        // Recomputes from the current camera instead of reading highlightedShape, so zoom and
        // button state checked by couldShowSnapping play no part here.
        ClosestShapeResult closestShapeResult = getClosestShapeResult(highlightValidatorInstance);
        return closestShapeResult.shape == null ? null : closestShapeResult.shape.getShapeData();
    }

    // Immutable value object
    private class ClosestShapeResult {
        /**
         * -1 when no shape qualified.
         */
        private final double minDistance;
        private final TMShape shape;

        private ClosestShapeResult(double minDistance, TMShape shape) {
            this.minDistance = minDistance;
            this.shape = shape;
        }
    }


    /**
     * One shared validator; as an inner class it reads this manager's shapeInfoChecker.
     */
    private final HighlightValidator highlightValidatorInstance = new HighlightValidator();

    /**
     * Filter applied to each shape in getClosestShapeResult before any distance is measured.
     */
    private interface ClosestShapeValidator {
        boolean isValid(TMShape shape);
    }

    private class HighlightValidator implements ClosestShapeValidator {
        @Override
        public boolean isValid(TMShape shape) {
            return shapeInfoChecker.isShapeTypeHighlightable(shape.getShapeData().getWktType());
        }
    }
}
