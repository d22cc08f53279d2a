package com.solvelia.android.library;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.cache.TMDataProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Provide interface for adding/removing reports to/from proximity alerts
 * Staring report expiration time would be assigned to {@link #ALERT_EXPIRATION},
 * if the user didn't pass in the report within that time, alert would be removed
 */
public class ProximityManager {

    private static final String ACTION_NAME = "com.solvelia.PROXIMITY_ALERT";
    private static final String ALERT_STATE_KEY = "proximity.state.";
    private static final int ALERT_STATE_ADDED = 1;
    /*
     * If a loud report has been alerted, it's state would remain 2.
     * Before making the decision to add a report to the proximity list,
     * the state would be checked first against this number. If alerted,
     * this report id would be skipped
     */
    private static final int ALERT_STATE_ALERTED = 2;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final int ALERT_EXPIRATION = 24 * 3600 * 1000; // 24 hours in ms

    /**
     * These sets live only in memory and are emptied when the process restarts. The cache entry
     * "proximity.state.<id>" holds the lasting state.
     */
    private static Set<Integer> addedIDs = new HashSet<Integer>();

    private static Set<Integer> alertedIDs = new HashSet<Integer>();

    /**
     * Check if the given report needs to be put to the proximity list
     *
     * @param context  Context
     * @param reportId Report id
     * @param state    Appearance state of the report
     * @param position Position of the report
     * @param location Current location
     */
    public static void checkReport(Context context, int reportId, String state, int channelId, LatLng position, Location location) {
        // Only "loud" reports get an alert. Any other state, including null, removes one.
        if ("loud".equals(state)) {
            add(context, reportId, channelId, position, location);
        } else {
            remove(context, reportId, channelId);
        }
    }

    /**
     * Set this report id as alerted
     *
     * @param context  Context
     * @param reportId Report id which has been alerted
     */
    public static void onReportAlerted(Context context, int reportId, int channelId) {
        // The alerted state is kept both in memory and in the cache, so a restarted process still
        // skips this report through state 2.
        alertedIDs.add(reportId);
        saveAlerted(context, reportId);
        if (addedIDs.contains(reportId) && hasPermission(context)) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeProximityAlert(getAlertIntent(context, reportId, channelId));
            addedIDs.remove(reportId);
        }
    }

    public static boolean isReportAdded(Context context, int reportId) {
        return getReportState(context, reportId) == ALERT_STATE_ADDED;
    }

    /**
     * @private
     * Add report to the proximity list
     *
     * @param context  Context
     * @param reportID Id of the report
     * @param position Position of the report
     * @param location Current location
     */
    private static void add(Context context, int reportID, int channelId, LatLng position, Location location) {
        // With no position or location the report is skipped. Any alert already registered for it
        // stays in place.
        if (position == null ||
            location == null ||
            alertedIDs.contains(reportID)) {
            return;
        }
        int state = getReportState(context, reportID);
        // Without fine location permission nothing is registered and no state is saved.
        if (state != ALERT_STATE_ALERTED && hasPermission(context)) {
            float radius = getRadius(context);
            PendingIntent intent = getAlertIntent(context, reportID, channelId);
            boolean alertNow = false;
            // If the user is already inside the radius, the alert fires at once. addProximityAlert
            // reports only a later entry, so it would not fire here.
            if (position.distanceTo(new LatLng(location)) <= radius) {
                alertNow = true;
            }
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Re-adding an existing report replaces its old alert, which also restarts the 24 h
            // expiry.
            if (state == ALERT_STATE_ADDED) {
                locationManager.removeProximityAlert(intent);
            } else {
                saveAdded(context, reportID);
            }
            if (alertNow) {
                // the user is in proximity of the report, let's alert and mark as alerted
                try {
                    // Firing here records the report only in memory. State 2 is written only when
                    // onReportAlerted runs, and until then the cache still holds state 1.
                    intent.send();
                    alertedIDs.add(reportID);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else {
                locationManager.addProximityAlert(position.getLatitude(), position.getLongitude(), radius, ALERT_EXPIRATION, intent);
                addedIDs.add(reportID);
            }
        }
    }

    /**
     * @private
     * Remove report from the proximity list
     *
     * @param context  Context
     * @param reportID Id of the report
     */
    private static void remove(Context context, int reportID, int channelId) {
        // The stored state outlives the in-memory set, e.g. across a process restart.
        if (addedIDs.contains(reportID) || isReportAdded(context, reportID)) {
            addedIDs.remove(reportID);
            // Only state 1 is cleared. A state 2 entry is kept, so an alerted report stays skipped
            // for good.
            if (ALERT_STATE_ADDED == getReportState(context, reportID)) {
                TMDataProvider.removeCacheItem(context, reportStateKey(reportID));
            }
            if (hasPermission(context)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeProximityAlert(getAlertIntent(context, reportID, channelId));
            }
        }
    }

    private static boolean hasPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @private
     * Get intent to be used to indicate something happened within the proximity of a loud report
     *
     * @param context  Context
     * @param reportID Report id
     * @return Intent setup to be used to check if a report is in proximity
     */
    private static PendingIntent getAlertIntent(Context context, int reportID, int channelId) {
        Intent intent = new Intent(ACTION_NAME);
        try {
            // The service class is looked up by name in the host app's package. If that lookup
            // fails, the intent carries only the action.
            String className = context.getPackageName() + ".TMProximityAlertService";
            intent.setClass(context, Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        intent.putExtra("id", reportID);
        intent.putExtra("channel_id", channelId);
        // The request code is the report id, so each report gets its own PendingIntent. Android
        // matches PendingIntents without regard to extras, so removal finds the alert whatever
        // channel id is passed.
        return PendingIntent.getService(context, reportID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * @private
     * Key of report state used in the TMDataProvider cache
     *
     * @param reportId Report id
     * @return Key of report state used in the TMDataProvider cache
     */
    private static String reportStateKey(int reportId) {
        return ALERT_STATE_KEY + reportId;
    }

    /**
     * @private
     * Get state of report from the TMDataProvider cache
     *
     * @param context  Context
     * @param reportId Report id
     * @return State of report
     */
    private static int getReportState(Context context, int reportId) {
        // 0 means no stored state. A missing or unparsable cache value also reads as 0.
        int state = 0;
        try {
            state = Integer.parseInt(TMDataProvider.getCacheItem(context, reportStateKey(reportId)));
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * @private
     * Add a report as added to the proximity list
     *
     * @param context  Context
     * @param reportId Report id
     */
    private static void saveAdded(Context context, int reportId) {
        TMDataProvider.setCacheItem(context, reportStateKey(reportId), String.valueOf(ALERT_STATE_ADDED));
    }

    /**
     * @private
     * Add this report as alerted
     *
     * @param context  Context
     * @param reportId Report id
     */
    private static void saveAlerted(Context context, int reportId) {
        TMDataProvider.setCacheItem(context, reportStateKey(reportId), String.valueOf(ALERT_STATE_ALERTED));
    }

    /**
     * @private
     * Get report lookup radius
     *
     * @param context Context
     * @return Radius
     */
    private static float getRadius(Context context) {
        // The value falls back to 100 when the stored radius is missing, unparsable, zero,
        // negative or NaN.
        try {
            float radius = Float.parseFloat(TMDataProvider.getCacheItem(context, "proximity.radius"));
            if (radius > 0) {
                return radius;
            }
        } catch (NullPointerException|NumberFormatException e) {
            e.printStackTrace();
        }
        return 100.0F;
    }
}
