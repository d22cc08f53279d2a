// Stand-in for the Mapbox Android SDK 4.x MapboxMap: keeps the camera, annotations, settings and
// listeners in memory and tells listeners about camera changes; nothing is rendered.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.constants.MyLocationTracking;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationListener;
import com.mapbox.mapboxsdk.location.LocationServices;
import com.mapbox.mapboxsdk.maps.widgets.MyLocationViewSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The map held by a {@link MapView}. Camera and annotation state is guarded by this object's lock,
 * so it may be read and changed from any thread; listeners run on the calling thread, and
 * animation callbacks on the main looper.
 */
public final class MapboxMap {

    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final double UNSET = -1;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Projection projection;
    private final UiSettings uiSettings = new UiSettings();
    private final TrackingSettings trackingSettings = new TrackingSettings(this);
    private final MyLocationViewSettings myLocationViewSettings = new MyLocationViewSettings();
    private final List<Annotation> annotations = new ArrayList<>();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private double maxZoom = 20;
    private PendingCallback pendingCallback;
    private boolean myLocationEnabled;
    private LocationListener locationFollower;

    private volatile OnMyLocationTrackingModeChangeListener trackingModeChangeListener;
    private volatile OnCameraChangeListener cameraChangeListener;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    // Settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public TrackingSettings getTrackingSettings() {
        return trackingSettings;
    }

    public MyLocationViewSettings getMyLocationViewSettings() {
        return myLocationViewSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * True turns on GPS updates and lets the camera follow fixes while the tracking mode is
     * TRACKING_FOLLOW.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // Unlike the SDK, which also shows the user-location marker on the map, enabling here
        // draws nothing; it only starts GPS and lets fixes move the camera.
        LocationServices services = null;
        synchronized (this) {
            myLocationEnabled = enabled;
            if (enabled) {
                services = LocationServices.getLocationServices(mapView.getContext());
                if (locationFollower == null) {
                    locationFollower = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            followLocation(location);
                        }
                    };
                    services.addLocationListener(locationFollower);
                }
            }
        }
        if (services != null) {
            services.toggleGPS(true);
        }
    }

    // Listeners

    public void setOnMyLocationTrackingModeChangeListener(OnMyLocationTrackingModeChangeListener listener) {
        trackingModeChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // Camera

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    /** Sets the highest zoom; a current zoom above it is lowered to it. */
    public synchronized void setMaxZoom(double maxZoom) {
        this.maxZoom = maxZoom;
        if (camera.zoom > maxZoom) {
            camera = new CameraPosition(camera.target, maxZoom, camera.tilt, camera.bearing);
        }
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, false, 0, null);
    }

    public void easeCamera(CameraUpdate update) {
        changeCamera(update, true, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        changeCamera(update, true, durationMs, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, true, DEFAULT_ANIMATION_MS, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, true, durationMs, callback);
    }

    /**
     * Applies the camera at once. A callback still pending from an earlier change is cancelled
     * first; the new callback's onFinish is posted on the main looper after the duration.
     */
    private void changeCamera(CameraUpdate update, boolean animated, int durationMs, CancelableCallback callback) {
        cancelPendingCallback();
        mapView.notifyMapChanged(animated ? MapView.REGION_WILL_CHANGE_ANIMATED : MapView.REGION_WILL_CHANGE);
        CameraPosition now;
        synchronized (this) {
            // The camera jumps straight to its end position, so listeners get no in-between
            // positions, while the SDK moves it gradually over the animation's duration; here only
            // the callback's delay follows the duration.
            camera = merge(camera, update.getCameraPosition());
            now = camera;
            if (callback != null) {
                pendingCallback = new PendingCallback(callback);
                mainHandler.postDelayed(pendingCallback, Math.max(0, durationMs));
            }
        }
        mapView.notifyMapChanged(animated ? MapView.REGION_DID_CHANGE_ANIMATED : MapView.REGION_DID_CHANGE);
        notifyCameraChange(now);
    }

    private CameraPosition merge(CameraPosition current, CameraPosition wanted) {
        LatLng target = wanted.target != null
                ? new LatLng(wanted.target.getLatitude(), wanted.target.getLongitude())
                : current.target;
        double zoom = wanted.zoom != UNSET ? wanted.zoom : current.zoom;
        double tilt = wanted.tilt != UNSET ? wanted.tilt : current.tilt;
        double bearing = wanted.bearing != UNSET ? wanted.bearing : current.bearing;
        zoom = Math.max(0, Math.min(maxZoom, zoom));
        bearing = ((bearing % 360) + 360) % 360;
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    private void cancelPendingCallback() {
        PendingCallback cancelled;
        synchronized (this) {
            cancelled = pendingCallback;
            pendingCallback = null;
        }
        if (cancelled != null) {
            mainHandler.removeCallbacks(cancelled);
            cancelled.callback.onCancel();
        }
    }

    private void notifyCameraChange(CameraPosition position) {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null) {
            listener.onCameraChange(position);
        }
    }

    /** Moves the camera to a fix while following the user's location. */
    private void followLocation(Location location) {
        synchronized (this) {
            if (!myLocationEnabled
                    || trackingSettings.getMyLocationTrackingMode() != MyLocationTracking.TRACKING_FOLLOW) {
                return;
            }
        }
        moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(location)).build()));
    }

    void onTrackingModeChanged(int mode) {
        OnMyLocationTrackingModeChangeListener listener = trackingModeChangeListener;
        if (listener != null) {
            listener.onMyLocationTrackingModeChange(mode);
        }
    }

    // Gestures (called by MapView)

    /** A pan starts: pending animation callbacks are cancelled and tracking may be dismissed. */
    void onPanStarted() {
        cancelPendingCallback();
        trackingSettings.onGesture();
    }

    /** Pans so the point under the finger follows it by (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        CameraPosition now;
        synchronized (this) {
            LatLng target = projection.fromScreenLocation(
                    mapView.getWidth() / 2.0 - dx, mapView.getHeight() / 2.0 - dy, camera);
            double longitude = ((target.getLongitude() + 180) % 360 + 360) % 360 - 180;
            camera = new CameraPosition(new LatLng(target.getLatitude(), longitude),
                    camera.zoom, camera.tilt, camera.bearing);
            now = camera;
        }
        notifyCameraChange(now);
    }

    /**
     * A tap: the top-most marker whose icon (centred on its screen point) covers the tap goes to
     * the OnMarkerClickListener; otherwise the tapped position goes to the OnMapClickListener.
     */
    void onTap(float x, float y) {
        List<Marker> markers = new ArrayList<>();
        synchronized (this) {
            for (Annotation annotation : annotations) {
                if (annotation instanceof Marker) {
                    markers.add((Marker) annotation);
                }
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (isHit(marker, x, y)) {
                OnMarkerClickListener listener = markerClickListener;
                if (listener != null) {
                    // The listener's boolean result is ignored in this stub; in the SDK a false
                    // result lets the map select the marker and open its info window.
                    listener.onMarkerClick(marker);
                }
                return;
            }
        }
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(projection.fromScreenLocation(new PointF(x, y)));
        }
    }

    private boolean isHit(Marker marker, float x, float y) {
        if (marker instanceof MarkerView && !((MarkerView) marker).isVisible()) {
            return false;
        }
        Icon icon = marker.getIcon();
        LatLng position = marker.getPosition();
        if (icon == null || icon.getBitmap() == null || position == null) {
            return false;
        }
        Bitmap bitmap = icon.getBitmap();
        PointF point = projection.toScreenLocation(position);
        float halfWidth = bitmap.getWidth() / 2f;
        float halfHeight = bitmap.getHeight() / 2f;
        return x >= point.x - halfWidth && x <= point.x + halfWidth
                && y >= point.y - halfHeight && y <= point.y + halfHeight;
    }

    // Annotations

    /** Every marker, polyline and polygon on the map, in the order they were added. */
    public synchronized List<Annotation> getAnnotations() {
        return new ArrayList<>(annotations);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        add(marker);
        return marker;
    }

    public MarkerView addMarker(MarkerViewOptions options) {
        MarkerView marker = options.getMarker();
        add(marker);
        return marker;
    }

    /** Adds the very Polyline that {@code options.getPolyline()} returns. */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        add(polyline);
        return polyline;
    }

    /** Adds the very Polygon that {@code options.getPolygon()} returns. */
    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = options.getPolygon();
        add(polygon);
        return polygon;
    }

    /** The marker's own state is what the map shows, so there is nothing more to copy here. */
    public void updateMarker(Marker updatedMarker) {
    }

    public void removeMarker(Marker marker) {
        removeAnnotation(marker);
    }

    public void removeAnnotation(Annotation annotation) {
        if (annotation == null) {
            return;
        }
        synchronized (this) {
            if (annotations.remove(annotation)) {
                annotation.setMapboxMap(null);
            }
        }
    }

    /** Removes every annotation. */
    public void clear() {
        synchronized (this) {
            for (Annotation annotation : annotations) {
                annotation.setMapboxMap(null);
            }
            annotations.clear();
        }
    }

    private synchronized void add(Annotation annotation) {
        if (!annotations.contains(annotation)) {
            annotations.add(annotation);
        }
        annotation.setMapboxMap(this);
    }

    /** A callback waiting for its animation to end; runs onFinish unless cancelled first. */
    private final class PendingCallback implements Runnable {
        final CancelableCallback callback;

        PendingCallback(CancelableCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            synchronized (MapboxMap.this) {
                if (pendingCallback != this) {
                    return;
                }
                pendingCallback = null;
            }
            callback.onFinish();
        }
    }

    public interface OnMyLocationTrackingModeChangeListener {
        void onMyLocationTrackingModeChange(int myLocationTrackingMode);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
