/*
 * Receives location updates from Mapbox LocationServices as a listener. Each update goes to the
 * activity, which passes it to every service manager, and to the web view as a LocationUpdate
 * event. sendUpdate pushes the last known location on demand.
 */
package com.solvelia.android.library;

import android.location.Location;
import android.os.Bundle;

import com.mapbox.mapboxsdk.location.LocationListener;
import com.mapbox.mapboxsdk.location.LocationServices;
import com.solvelia.android.library.cordovaplugin.event.LocationUpdate;
import com.solvelia.android.library.utils.TLog;

import org.json.JSONException;

/**
 * Bridges location updates from the location services to the activity and the web view. Of the
 * lifecycle callbacks only onDestroy acts: it stops the updates.
 */
public class LocationManager implements SolveliaServiceManager,
        LocationListener {

    private static final String TAG = "LocationManager";

    private LocationServices locationService;
    private CordovaActivity activity;

    public LocationManager(CordovaActivity activity) {
        this.activity = activity;
        // Obtained with the activity as context. The listener is attached right after.
        this.locationService = LocationServices.getLocationServices(activity);
        // Registers in the constructor, so updates can arrive before onCreate runs; onDestroy
        // unregisters.
        locationService.addLocationListener(this);
    }

    public LocationServices getLocationService() {
        return locationService;
    }

    public void toggleGPS(boolean enable) {
        locationService.toggleGPS(enable);
    }

    // Sends the last known location to the web view
    public void sendUpdate() {
        try {
            // The last location is passed to LocationUpdate as returned. A JSON failure is logged
            // and dropped, and the caller is not told.
            new LocationUpdate(activity, locationService.getLastLocation()).send();
        } catch (JSONException ex) {
            TLog.d(TAG, "Error sending location: " + ex.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        TLog.d(TAG, "Location Changed: " + location.toString());
        // The activity relay runs first, so the service notification is queued on a background
        // thread before the web view event is built.
        activity.locationChanged(location);
        try {
            new LocationUpdate(activity, location).send();
        } catch (JSONException e) {
            TLog.w(TAG, e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onDestroy() {
        // Detaches the listener added in the constructor, so the location services stop calling
        // into the destroyed activity.
        locationService.removeLocationListener(this);
    }

    @Override
    public void networkStateChanged() {

    }

    @Override
    public void reset() {

    }

    /**
     * Does nothing, so the fan-out that onLocationChanged starts through the activity triggers no
     * further work in this class.
     */
    @Override
    public void locationChanged(Location location) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
