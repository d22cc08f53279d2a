/*
 * Wraps the Mapbox MapView held by a CordovaActivity: it forwards the activity's lifecycle calls
 * to the view, configures the map once it is handed over asynchronously, and turns touches, camera
 * moves, marker taps and region changes into events and view refreshes. The expected call order is
 * constructor, then onCreate (which sets a default style and calls getMapAsync), then onMapReady.
 * Until onMapReady runs, mapBoxMap is null; query methods fall back to defaults, while several
 * posted actions use the map without a check. Changes to the map and view are mostly wrapped in
 * mapView.post, so they run in the view's message queue. Shape handling goes to a ShapeManager
 * created lazily from onMapChanged. Marker focus state is kept in focusResetCameraPosition.
 */
package com.solvelia.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.constants.MyBearingTracking;
import com.mapbox.mapboxsdk.constants.MyLocationTracking;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.TrackingSettings;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.maps.widgets.MyLocationViewSettings;
import com.solvelia.android.library.annotations.Markable;
import com.solvelia.android.library.annotations.OnMarkerAddedListener;
import com.solvelia.android.library.annotations.Report;
import com.solvelia.android.library.annotations.animatedmarkerview.AnimatableMarkerViewManager;
import com.solvelia.android.library.annotations.animatedmarkerview.EndlessWiggleAnimation;
import com.solvelia.android.library.cordovaplugin.event.MainMapMarkerFocused;
import com.solvelia.android.library.cordovaplugin.event.MainMapMarkerTapped;
import com.solvelia.android.library.cordovaplugin.event.MainMapMarkerUnfocused;
import com.solvelia.android.library.cordovaplugin.event.MainMapUserTouchBegan;
import com.solvelia.android.library.cordovaplugin.event.MainMapUserTouchEnded;
import com.solvelia.android.library.cordovaplugin.event.RegionDidChange;
import com.solvelia.android.library.cordovaplugin.event.RegionWillChange;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.MapInfo;
import com.solvelia.android.library.info.UserInfo;
import com.solvelia.android.library.net.ApiRequestQueue;
import com.solvelia.android.library.shapes.ShapeManager;
import com.solvelia.android.library.shapes.TMShapeData;
import com.solvelia.android.library.shapes.TMShapeFactory;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.EventJsonException;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

/**
 * Acts as its own ready callback and map listener. The touch and map-changed listeners are
 * attached in the constructor, while the tracking-mode, camera-change, click and marker-click
 * listeners are set in onMapReady.
 */
public class MapManager implements
        OnMapReadyCallback,
        SolveliaServiceManager,
        MapboxMap.OnMyLocationTrackingModeChangeListener,
        View.OnTouchListener, MapboxMap.OnMarkerClickListener,
        MapView.OnMapChangedListener, MapboxMap.OnMapClickListener,
        MapboxMap.OnCameraChangeListener {

    private static final String TAG = "MapManager";

    /**
     * Bundle key used by onSaveInstanceState and onCreate, so the requested map visibility
     * survives recreation of the activity.
     */
    private static final String SHOWMAP_KEY = "com.solvelia.bundle.mapmanager.showmap";
    private static final String FLYIN_KEY = "com.solvelia.bundle.mapmanager.flyin";

    private final MapView mapView;
    private final CordovaActivity activity;

    /**
     * Remembered so that resetMapStyle and onMapReady can apply the same style again; starts as
     * STREETS.
     */
    private MapStyleEnum mapStyleEnum = MapStyleEnum.STREETS;

    /**
     * Bearing mode that onMapChanged last chose from the camera tilt. It is compared there so that
     * the tracking settings are only written when the mode actually switches.
     */
    private int trackingBearingMode = MyBearingTracking.GPS;
    /**
     * Requested visibility, not the view's current one; it is saved and restored across
     * recreation.
     */
    private boolean showMap = false;
    /**
     * True between ACTION_DOWN and ACTION_UP in onTouch. While it is set, onMapChanged downgrades
     * did-change notifications to REGION_IS_CHANGING.
     */
    private boolean fingerIsDown;
    /**
     * Assigned only in onMapReady, so it is null before the map has loaded.
     */
    @Nullable
    private MapboxMap mapBoxMap;
    /**
     * Created on first use by getShapeManager; null until then.
     */
    private ShapeManager shapeManager;
    /**
     * Read only in onMapReady, to choose the first camera target.
     */
    private Location lastLocation;
    /**
     * Fallback used by getCenter before the map is ready, and by onMapReady when no last location
     * exists.
     */
    @Nullable
    private LatLng defaultLocation;
    /**
     * Obtained in onMapReady. The accuracy ring is shown by setting its alpha to 30 in
     * startTracking and hidden with alpha 0.
     */
    private MyLocationViewSettings mlvsSettings;
    /**
     * Holds the snippets of added markers. Removal goes by value, so if two markers share a
     * snippet, one remove drops only the first matching entry.
     */
    private final ArrayList<String> markerList = new ArrayList<>();
    /**
     * Camera saved when a marker is focused while no focus is active, so that unfocusMarker can fly
     * back to it; null means no focus is active.
     */
    private CameraPosition focusResetCameraPosition = null;

    /**
     * Records the request at once but changes visibility later, on the view's queue, and refreshes
     * the views in both cases.
     */
    public void displayMap(final boolean show) {
        showMap = show;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mapView.setVisibility(View.VISIBLE);
                    activity.getViewManager().refreshViews(null);
                } else {
                    mapView.setVisibility(View.GONE);
                    activity.getViewManager().refreshViews(null);
                }
            }
        });
    }

    public void setDefaultLocation(LatLng location) {
        defaultLocation = location;
    }

    /**
     * Reads the view's actual visibility, which can lag behind displayMap until its posted
     * runnable has run.
     */
    public boolean isShown() {
        return mapView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false while the map is not ready; otherwise true when any location tracking mode is
     * active.
     */
    public boolean isTracking() {
        if (mapBoxMap != null) {
            TrackingSettings trackSettings = mapBoxMap.getTrackingSettings();
            return (!trackSettings.isLocationTrackingDisabled());
        }
        return false;
    }

    /**
     * Fallback order: no map and no default gives (0, 0); no map gives defaultLocation; otherwise
     * the camera target. An IllegalStateException from the camera also yields (0, 0).
     */
    public LatLng getCenter() {
        if (mapBoxMap == null && defaultLocation == null) {
            return new LatLng(0, 0);
        } else if (mapBoxMap == null) {
            return defaultLocation;
        } else {
            try {
                return mapBoxMap.getCameraPosition().target;
            } catch (IllegalStateException ex) {
                return new LatLng(0, 0);
            }
        }
    }

    /**
     * Uses the snap position only when both a snap position and a highlighted shape exist. For
     * example, a snap position with no highlighted shape gives isOnShape false, the map center,
     * and shapeId -1, which satisfies ReportTarget's check.
     */
    public ReportTarget getReportTarget() {
        boolean isOnShape = false;
        int shapeId = -1;
        LatLng latLng = null;

        if (shapeManager != null && shapeManager.getReportSnapPosition() != null) {
            TMShapeData data = shapeManager.getHighlightedShapeData();
            if (data != null) {
                isOnShape = true;
                shapeId = data.getId();
                latLng = shapeManager.getReportSnapPosition();
            }
        }

        if (!isOnShape) {
            latLng = getCenter();
        }

        return new ReportTarget(latLng.getLatitude(), latLng.getLongitude(), shapeId, isOnShape);
    }

    /**
     * Return the highlighted shape data.
     * Can be null if no shape or no shape selected.
     *
     * @return nullable TMShapeData
     */
    @Nullable
    public TMShapeData getHighlightedShapeData() {
        return shapeManager == null ? null : shapeManager.getHighlightedShapeData();
    }

    /**
     * Returns null before the map is ready.
     */
    public VisibleRegion getRegion() {
        if (mapBoxMap != null) {
            Projection projection = mapBoxMap.getProjection();
            return projection.getVisibleRegion();
        } else {
            return null;
        }
    }

    /**
     * The enum is stored even when no URL is found. getUrl uses the default streets style when
     * there is no current app info.
     */
    public void setMapStyle(MapStyleEnum mapStyleEnum) {
        this.mapStyleEnum = mapStyleEnum;
        final String styleUrl = mapStyleEnum.getUrl(activity);

        // A null URL leaves the style that is already loaded unchanged.
        if (styleUrl != null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.setStyleUrl(styleUrl);
                }
            });
        }
    }

    public MapStyleEnum getMapStyleEnum() {
        return mapStyleEnum;
    }

    /**
     * Applies the stored style again, looking its URL up afresh.
     */
    public void resetMapStyle() {
        setMapStyle(mapStyleEnum);
    }

    /**
     * If the map is not ready when the posted runnable runs, the marker is not added and the
     * listener is never called.
     */
    public void addMarker(final Markable marker, final OnMarkerAddedListener listener) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (mapBoxMap != null) {
                    Marker mark = mapBoxMap.addMarker(marker.getOptions());
                    // The snippet is recorded only after the map has created the marker, and the
                    // listener receives the map's Marker rather than the Markable.
                    markerList.add(mark.getSnippet());
                    TLog.v(TAG, "Added marker: " + mark.getSnippet());
                    listener.markerAdded(mark);
                }

            }
        });
    }

    /**
     * A null marker is ignored. The snippet list changes at once, but the marker is removed from
     * the map only later, on the view's queue.
     */
    public void removeMarker(final Marker marker) {
        if(marker != null) {
            TLog.v(TAG, "Remove marker: " + marker.getSnippet());
            markerList.remove(marker.getSnippet());
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapBoxMap.removeMarker(marker);
                }
            });
        }
    }

    /**
     * Logs the snippet before the update is posted to the map.
     */
    public void updateMarker(final Marker mark) {
        TLog.v(TAG, "Update marker: " + mark.getSnippet());
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapBoxMap.updateMarker(mark);
            }
        });
    }

    /**
     * Eases the camera to the given coordinates only; the builder sets no zoom, tilt or bearing.
     */
    public void moveTo(final LatLng latLng) {
        TLog.d(TAG, "Moving to " + latLng.getLatitude() + " " + latLng.getLongitude());
        mapView.post(new Runnable() {
            @Override
            public void run() {
                CameraPosition newPosition = new CameraPosition.Builder()
                        .target(new LatLng(latLng.getLatitude(), latLng.getLongitude()))
                        .build();

                final CameraUpdate update = CameraUpdateFactory.newCameraPosition(newPosition);

                mapBoxMap.easeCamera(update);
            }
        });
    }

    public void setTelemetry(boolean val) {
        TLog.w(TAG, "Manual Telemetry control not available yet");
    }

    @Nullable
    public MapboxMap getMapBoxMap() {
        return mapBoxMap;
    }

    /**
     * Turns the bearing to 0 over 500 ms; the map must be ready when the runnable runs.
     */
    public void resetNorth() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                mapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                        .bearing(0)
                        .build()), 500);
            }
        });

    }

    /**
     * Returns 0 before the map is ready.
     */
    public double getBearing() {
        return mapBoxMap != null ? mapBoxMap.getCameraPosition().bearing : 0;
    }

    /**
     * Example: from a bearing of 10 the focused view turns to 40 at tilt 60 and zoom 18. The camera
     * from before the first focus is stored so unfocusMarker can return to it; focusing another
     * marker keeps it. The map must be ready here, since mapBoxMap is dereferenced without a check.
     */
    public void focusOnMarker(final Marker marker) {
        if (focusResetCameraPosition == null) {
            focusResetCameraPosition = mapBoxMap.getCameraPosition();
        }
        CameraPosition camera = new CameraPosition.Builder(focusResetCameraPosition)
                .target(marker.getPosition())
                .bearing(focusResetCameraPosition.bearing + 30)
                .tilt(60)
                .zoom(18)
                .build();

        // The wiggle starts before the camera moves and is stopped whether the animation finishes
        // or is canceled. It is null for MarkerView markers, hence the checks below.
        final Runnable stopWiggle = doPinWiggleAnimation(marker);

        mapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera), new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                // Clearing the saved camera on cancel makes the next focus capture the camera
                // position current at that time.
                focusResetCameraPosition = null;
                new MainMapMarkerUnfocused(activity).send();
                if(stopWiggle != null) {
                    stopWiggle.run();
                }
            }

            @Override
            public void onFinish() {
                new MainMapMarkerFocused(activity, marker).send();
                if(stopWiggle != null) {
                    stopWiggle.run();
                }
            }
        });

    }

    /**
     * Animates only markers that are not MarkerView instances, and returns the runnable that stops
     * the endless wiggle, or null when none was started.
     */
    private Runnable doPinWiggleAnimation(Marker marker) {
        Runnable stopAnimation = null;
        if(!(marker instanceof MarkerView)) {
            AnimatableMarkerViewManager animationManager = new AnimatableMarkerViewManager(marker, mapBoxMap, mapView, activity, new EndlessWiggleAnimation());
            stopAnimation = animationManager.startAnimation(null);
        }
        return stopAnimation;
    }

    /**
     * Does nothing unless a focus is active. The unfocused event is sent whether the fly-back
     * finishes or is canceled.
     */
    public void unfocusMarker() {
        if (focusResetCameraPosition != null) {
            mapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(focusResetCameraPosition), new MapboxMap.CancelableCallback() {

                @Override
                public void onCancel() {
                    new MainMapMarkerUnfocused(activity).send();
                }

                @Override
                public void onFinish() {
                    new MainMapMarkerUnfocused(activity).send();
                }
            });
            // Cleared straight after the animation starts, so a focus made during the fly-back
            // saves the camera of that moment.
            focusResetCameraPosition = null;
        }
    }

    /**
     * Keeps the compass in step with every camera move, including during animations.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        activity.getViewManager().updateCompass();
    }

    /**
     * Refreshes the shapes as if the map had just finished loading.
     */
    public void onMainMapStateChanged() {
        // Does nothing until a shape manager exists.
        if (shapeManager != null) {
            shapeManager.onMapChanged(MapView.DID_FINISH_LOADING_MAP);
        }
    }

    /**
     * Does the same as the runnable in displayMap; onCreate posts it to apply the restored
     * visibility.
     */
    private final class ShowMapRunnable implements Runnable {

        private final boolean show;

        public ShowMapRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public void run() {
            if (show) {
                mapView.setVisibility(View.VISIBLE);
                activity.getViewManager().refreshViews(null);
            } else {
                mapView.setVisibility(View.GONE);
                activity.getViewManager().refreshViews(null);
            }
        }
    }

    /**
     * Set the MapManager up in the Activity.
     *
     * @param cordovaActivity Activity holding the map view
     */
    public MapManager(CordovaActivity cordovaActivity) {
        super();
        activity = cordovaActivity;

        // The activity's layout must already contain R.id.mapview, because the listeners are
        // attached to it immediately.
        mapView = (MapView) activity.findViewById(R.id.mapview);

        mapView.setOnTouchListener(this);
        mapView.addOnMapChangedListener(this);
    }

    /**
     * Acts only while tracking is disabled, so repeated calls from onMapReady and the fly-in
     * callbacks do not reset a tracking mode already running. Any map gesture then turns tracking
     * off again.
     */
    public void startTracking() {
        if (mapBoxMap != null) {
            TrackingSettings trackSettings = mapBoxMap.getTrackingSettings();
            if (trackSettings.isLocationTrackingDisabled()) {
                trackSettings.setMyBearingTrackingMode(MyBearingTracking.NONE);
                trackSettings.setMyLocationTrackingMode(MyLocationTracking.TRACKING_FOLLOW);
                trackSettings.setDismissAllTrackingOnGesture(true);
                // Makes the accuracy ring visible; onMapChanged sets it back to 0 once tracking is
                // disabled.
                mlvsSettings.setAccuracyAlpha(30);
            }
        }
    }

    /**
     * Allows zoom 19 online and 15 offline; callers must make sure the map is ready.
     */
    private void setMaxZoom() {
        if (activity.isOnline()) {
            mapBoxMap.setMaxZoom(19);
        } else {
            mapBoxMap.setMaxZoom(15);
        }
    }

    @Override
    public void locationChanged(Location location) {

    }

    /**
     * Applies the zoom limit again after connectivity changes, but only after the map has loaded.
     */
    @Override
    public void networkStateChanged() {
        if (mapBoxMap != null) {
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    setMaxZoom();
                }
            });
        }
    }

    /**
     * Clears all map annotations and the Report state; does nothing before the map is ready.
     */
    @Override
    public void reset() {
        if (mapBoxMap != null) {
            mapBoxMap.clear();
            Report.reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Ensure a Mapbox style is always set; other style URLs can be set later.
            mapView.setStyleUrl(MapInfo.DEFAULT_STREETS_STYLE);

            // The default style URL is set before the view is created, so a style exists even if
            // setMapStyle never finds one.
            mapView.onCreate(savedInstanceState);

            // showMap keeps its field value unless the bundle explicitly holds the key.
            if (savedInstanceState != null && savedInstanceState.containsKey(SHOWMAP_KEY)) {
                showMap = savedInstanceState.getBoolean(SHOWMAP_KEY);
            }

            mapView.post(new ShowMapRunnable(showMap));


            // Triggers onMapReady later; everything that needs mapBoxMap waits for that call.
            mapView.getMapAsync(this);

        } catch (Error ex) {
            // Only errors whose message mentions eglChooseConfig() get the dialog. Every caught
            // error is logged with the SDK level.
            if (ex.getMessage().contains("eglChooseConfig()")) {
                int dialogTextId;
                // The dialog text depends on whether the device runs KitKat or newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    dialogTextId = R.string.egl_kitkat;
                } else {
                    dialogTextId = R.string.egl_old_version;
                }

                // The dialog cannot be canceled, and its only button finishes the activity.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.egl_title)
                        .setMessage(dialogTextId)
                        .setCancelable(false)
                        .setPositiveButton(R.string.egl_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }

                        })
                        .create();
                dialog.show();
            }
            TLog.e(new SolveLiaError.Builder(TAG, ex.getMessage(), ex)
                    .addCustomData("OS", String.valueOf(Build.VERSION.SDK_INT))
                    .build());
        }
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the requested visibility, which onCreate restores.
        outState.putBoolean(SHOWMAP_KEY, showMap);
    }

    @Override
    public void onResume() {
        // The MapView needs these lifecycle calls forwarded to it, as do pause, destroy and low
        // memory below.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    /**
     * Sets up the location display, zoom limit and UI settings, picks a start point, moves the
     * camera there, starts tracking, sends a first region event, then attaches click listeners and
     * applies the chosen style.
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        mapBoxMap = mapboxMap;

        mapBoxMap.setMyLocationEnabled(true);
        mapBoxMap.setOnMyLocationTrackingModeChangeListener(this);
        mapboxMap.setOnCameraChangeListener(this);
        mlvsSettings = mapboxMap.getMyLocationViewSettings();
        // The accuracy ring starts hidden; startTracking reveals it.
        mlvsSettings.setAccuracyAlpha(0);
        mlvsSettings.setAccuracyTintColor(activity.getResources().getColor(R.color.accuracy_ring));
        mlvsSettings.setBackgroundTintColor(activity.getResources().getColor(R.color.location_button_outer_ring_color));
        mlvsSettings.setForegroundTintColor(activity.getResources().getColor(R.color.location_button_inner_circle_color));
        mlvsSettings.setEnabled(true);

        // The map is assigned by now, which setMaxZoom relies on.
        setMaxZoom();

        UiSettings settings = mapBoxMap.getUiSettings();
        settings.setTiltGesturesEnabled(true);
        settings.setLogoEnabled(false);


        // Start point, in order of preference: last known fix, then defaultLocation, then (0, 0).
        lastLocation = activity.getLocationManager().getLocationService().getLastLocation();

        LatLng initialLatLng;

        if (lastLocation != null) {
            initialLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            TLog.d(TAG, "Using lastLocation as inital map point: " + lastLocation.toString());
        } else if (defaultLocation != null) {
            initialLatLng = defaultLocation;
            TLog.d(TAG, "Using Default Location as initial map point: " + initialLatLng.toString());
        } else {
            initialLatLng = new LatLng(0, 0);
            TLog.d(TAG, "Using (0, 0) Location as initial map point");
        }


        final LatLng finalLatLng = new LatLng(initialLatLng.getLatitude(), initialLatLng.getLongitude());

        // Every start point gets zoom 15 and tilt 60.
        final CameraPosition newPosition = new CameraPosition.Builder()
                .target(finalLatLng)
                .zoom(15)
                .tilt(60)
                .build();

        // Requests an 8-second animated flight to the start position, then moves the camera
        // straight to that same position.
        mapBoxFlyIn(newPosition);

        mapBoxMap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));

        // Starts tracking now; the fly-in callbacks call it again, which has no effect while
        // tracking is active.
        startTracking();

        // Sends an initial region event and may create the shape manager.
        onMapChanged(MapView.REGION_DID_CHANGE);

        mapboxMap.setOnMapClickListener(this);

        mapboxMap.setOnMarkerClickListener(this);

        // Replaces the default style set in onCreate with the stored choice.
        setMapStyle(mapStyleEnum);
    }

    /**
     * Starts tracking whether the flight finishes or is canceled; only a finished flight also
     * reports a region change.
     */
    private void mapBoxFlyIn(CameraPosition newPosition) {
        mapBoxMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), 8000, new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                startTracking();
            }

            @Override
            public void onFinish() {
                startTracking();
                onMapChanged(MapView.REGION_DID_CHANGE);
            }
        });
    }

    /**
     * Built once and then reused. The map must be ready first, because mapBoxMap is passed into
     * both the manager and the factory.
     */
    public ShapeManager getShapeManager() {
        if (shapeManager == null) {
            shapeManager = new ShapeManager(mapBoxMap, mapView, activity, new TMShapeFactory(mapBoxMap, new WKTReader()), ApiRequestQueue.getQueue(activity));
        }
        return shapeManager;
    }

    // Listener for when user touches map.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Failures while building the touch events are reported as errors, not thrown. Returning
        // false leaves the gesture for the MapView to handle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                new MainMapUserTouchBegan(activity).send();
            } catch (JSONException ex) {
                new SolveLiaError.Builder(TAG, "Error sending event", ex)
                        .addTags(ErrorTags.Event, ErrorTags.MainMap, ErrorTags.JSON)
                        .build().send();
            }
            fingerIsDown = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            try {
                new MainMapUserTouchEnded(activity).send();
            } catch (JSONException ex) {
                new SolveLiaError.Builder(TAG, "Error sending event", ex)
                        .addTags(ErrorTags.Event, ErrorTags.MainMap, ErrorTags.JSON)
                        .build().send();
            }
            fingerIsDown = false;
            // Lowering the flag first means this call is handled as a real did-change, sending the
            // region event that was held back while the finger was down.
            onMapChanged(MapView.REGION_DID_CHANGE);
        }
        return false;
    }

    /**
     * Sends the tapped event and then focuses the marker. If sending the event throws, no focus
     * happens. Returning true tells the map the click was handled.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Handle marker click here.
        TLog.v(TAG, "Click marker: " + marker.getSnippet());
        try {
            new MainMapMarkerTapped(activity, marker).send();
            focusOnMarker(marker);
        } catch (JSONException ex) {
            new SolveLiaError.Builder(TAG, "Error handling Marker Click", ex)
                    .addTags(ErrorTags.Marker, ErrorTags.JSON).build().send();
        }

        return true;
    }

    @Override
    public void onMapChanged(int change) {
        // Example: while the user pans with a finger down, REGION_DID_CHANGE becomes
        // REGION_IS_CHANGING. No RegionDidChange event or compass update is sent, but the shapes
        // still get IS_CHANGING.
        if (fingerIsDown && (change == MapView.REGION_DID_CHANGE || change == MapView.REGION_DID_CHANGE_ANIMATED)) {
            change = MapView.REGION_IS_CHANGING;
        }

        switch (change) {
            case MapView.REGION_WILL_CHANGE:
            case MapView.REGION_WILL_CHANGE_ANIMATED: {
                activity.getViewManager().updateCompass();

                // Post an event saying the region we see is about to change
                try {
                    new RegionWillChange(activity, RegionDidChange.MODE_ONLINE).send();
                } catch (JSONException ex) {
                    EventJsonException.send(TAG, ex);
                }
                break;
            }
            case MapView.REGION_DID_CHANGE:
            case MapView.REGION_DID_CHANGE_ANIMATED: {
                activity.getViewManager().updateCompass();

                // Post an event saying we have changed the region we see
                try {
                    new RegionDidChange(activity, RegionDidChange.MODE_ONLINE).send();
                } catch (JSONException ex) {
                    EventJsonException.send(TAG, ex);
                }

                // The tilt-based bearing switch below applies only while the camera follows the
                // location.
                if (mapBoxMap != null) {
                    TrackingSettings settings = mapBoxMap.getTrackingSettings();
                    CameraPosition position = mapBoxMap.getCameraPosition();

                    // The threshold is 5 degrees. For example, tilt 60 in GPS mode switches to
                    // COMPASS, tilt 0 in COMPASS mode switches to GPS, and tilt 60 already in
                    // COMPASS mode changes nothing.
                    if (settings.getMyLocationTrackingMode() == MyLocationTracking.TRACKING_FOLLOW) {
                        if (position.tilt > 5.0 && trackingBearingMode == MyBearingTracking.GPS) {
                            TLog.d(TAG, "Switching to compass mode");
                            trackingBearingMode = MyBearingTracking.COMPASS;
                            settings.setMyBearingTrackingMode(trackingBearingMode);

                        } else if (position.tilt <= 5.0 && trackingBearingMode == MyBearingTracking.COMPASS) {
                            TLog.d(TAG, "Switching to GPS mode");
                            trackingBearingMode = MyBearingTracking.GPS;
                            settings.setMyBearingTrackingMode(trackingBearingMode);
                        }

                    } else if (settings.isLocationTrackingDisabled()) {
                        // Hides the accuracy ring once a gesture or another cause has disabled
                        // tracking.
                        mlvsSettings.setAccuracyAlpha(0);
                    }
                }
                break;
            }
            default: {
                // unsupported change - ignore
            }
        }

        // doing shape stuff
        if (change == MapView.REGION_DID_CHANGE || change == MapView.REGION_DID_CHANGE_ANIMATED || change == MapView.REGION_IS_CHANGING) {
            // The shape manager is created only when app info exists, the user is logged in, shape
            // support is not empty and the map is ready. Once it exists, every region change goes
            // to it without these checks.
            if (shapeManager == null) {
                // No shape manager - check to see if we should be getting shapes for some reason
                AppInfo info = AppInfo.getCurrentAppInfo(activity);
                if (info == null || !UserInfo.isLoggedIn(activity) || info.getShapeInfo().getSupport().isEmpty() || mapView == null || mapBoxMap == null) {
                    return;
                }
            }
            // Ok, we should have a shape manager, so get it.
            ShapeManager shapeManager = getShapeManager();

            // And update it
            shapeManager.onMapChanged(change);

        }
    }

    @Override
    public void onMapClick(@NonNull LatLng point) {
        // Passes the tapped point to the view manager under MAP_CLICK_KEY.
        Bundle bundle = new Bundle();
        bundle.putParcelable(ViewManager.MAP_CLICK_KEY, point);
        activity.getViewManager().refreshViews(bundle);
    }

    /**
     * Handle tracking mode changes.
     */
    @Override
    public void onMyLocationTrackingModeChange(int myLocationTrackingMode) {
        // update UX
        activity.getViewManager().refreshViews(null);
    }


    /**
     * Immutable result of getReportTarget, where shapeID is -1 whenever isOnShape is false.
     */
    public class ReportTarget {
        public final double latitude;
        public final double longitude;
        public final int shapeID;
        public final boolean isOnShape;

        public ReportTarget(double latitude, double longitude, int shapeID, boolean isOnShape) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.shapeID = shapeID;
            this.isOnShape = isOnShape;

            // The fields are assigned before the check, but a rejected combination throws, so the
            // caller never receives the object.
            if (!isOnShape && shapeID != -1) {
                throw new IllegalArgumentException("ShapeID should be -1 if isOnShape == false");
            }
        }
    }
}
