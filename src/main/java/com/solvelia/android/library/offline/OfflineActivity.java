/*
 * Runs a second map screen that sits under the same web view as the main activity. The web view
 * and event target come from the static cordovaActivity, so setCordovaActivity must be called
 * before this activity is created. onCreate registers the screen as the static instance, builds
 * the map through OfflineCreateMapRunnable, and then stacks the web view and the style button over
 * it. Map region changes and style toggles go back to the page as events through cordovaActivity.
 * getCenter and getRegion answer from mapboxMap once onMapReady has delivered it, and each
 * lifecycle callback is forwarded to mapView.
 */
package com.solvelia.android.library.offline;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.cordovaplugin.event.RegionDidChange;
import com.solvelia.android.library.cordovaplugin.event.RegionWillChange;
import com.solvelia.android.library.cordovaplugin.event.offline.MapStyle;
import com.solvelia.android.library.utils.EventJsonException;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

/**
 * The offline map screen: its own map under the web view that OfflineMapManager.showMap detached
 * from the main activity, with a button that switches the map style.
 */
public class OfflineActivity extends Activity implements OnMapReadyCallback, MapView.OnMapChangedListener {

    /**
     * Used as the source tag when a JSONException is reported through EventJsonException.
     */
    private static final String TAG = "OfflineActivity";

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points to the screen being
     * destroyed, so destroying an older screen cannot wipe a newer one's entry.
     */
    private static OfflineActivity instance;
    /**
     * Static so it can be set before Android creates the activity; onCreate reads it without a
     * null check.
     */
    private static CordovaActivity cordovaActivity;

    MapView mapView;
    ImageButton offlineStyleButton;
    /**
     * Only STREETS and SATELLITE are ever assigned here, because onOfflineStyleButtonClick toggles
     * between those two.
     */
    MapStyleEnum mapStyleEnum = MapStyleEnum.STREETS;
    /**
     * Null until onMapReady runs, and the two getters return null until then.
     */
    @Nullable
    private MapboxMap mapboxMap;

    /**
     * The live offline screen, or null when none is open.
     */
    @Nullable
    public static OfflineActivity getInstance() {
        return instance;
    }

    public static void setCordovaActivity(CordovaActivity activity) {
        cordovaActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.offline_activity, null);
        setContentView(layout);

        new OfflineCreateMapRunnable(this, savedInstanceState, layout).run();

        // The web view goes over the map, and the style button over both.
        layout.addView(cordovaActivity.getWebView());
        offlineStyleButton.bringToFront();
    }

    /**
     * Makes a full-size MapView and passes it the saved state in onCreate before anything else. It
     * registers this activity both for change notifications (onMapChanged) and for the ready
     * callback (onMapReady).
     */
    MapView createMap(Bundle savedInstanceState) {
        MapView map = new MapView(this);
        map.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        map.onCreate(savedInstanceState);
        map.addOnMapChangedListener(this);
        map.getMapAsync(this);
        return map;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    /**
     * The button's selected state mirrors the style: it is selected only for SATELLITE.
     */
    void setMapStyleEnum(MapStyleEnum mapStyleEnum) {
        this.mapStyleEnum = mapStyleEnum;
        mapView.setStyleUrl(mapStyleEnum.getUrl(this));
        offlineStyleButton.setSelected(mapStyleEnum == MapStyleEnum.SATELLITE);
    }

    void onOfflineStyleButtonClick() {
        // Flips the style: STREETS becomes SATELLITE, and any other value becomes STREETS.
        setMapStyleEnum(mapStyleEnum == MapStyleEnum.STREETS ? MapStyleEnum.SATELLITE : MapStyleEnum.STREETS);
        try {
            // Reads the field after setMapStyleEnum has updated it, so the event reports the new
            // style. A JSON failure becomes an error event and is not thrown.
            new MapStyle(cordovaActivity, mapStyleEnum).send();
        } catch (JSONException e) {
            EventJsonException.send(TAG, e);
        }
    }

    @Override
    public void onMapChanged(int change) {
        try {
            // The plain and animated variants are treated alike, giving one event each for "will
            // change" and "did change". Any other change code sends nothing. Both events carry the
            // constant RegionDidChange.MODE_OFFLINE.
            if (change == MapView.REGION_WILL_CHANGE || change == MapView.REGION_WILL_CHANGE_ANIMATED) {
                new RegionWillChange(cordovaActivity, RegionDidChange.MODE_OFFLINE).send();
            } else if (change == MapView.REGION_DID_CHANGE || change == MapView.REGION_DID_CHANGE_ANIMATED) {
                new RegionDidChange(cordovaActivity, RegionDidChange.MODE_OFFLINE).send();
            }
        } catch (JSONException e) {
            EventJsonException.send(TAG, e);
        }
    }

    @Nullable
    public LatLng getCenter() {
        // The map's centre is the camera target.
        return mapboxMap == null ? null : mapboxMap.getCameraPosition().target;
    }

    @Nullable
    public VisibleRegion getRegion() {
        return mapboxMap == null ? null : mapboxMap.getProjection().getVisibleRegion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Another OfflineActivity may have been created since this one, and the instance then
        // already points to it.
        if (instance == this) {
            instance = null;
        }
    }
}
