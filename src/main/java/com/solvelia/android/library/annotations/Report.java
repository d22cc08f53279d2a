/*
 * Keeps one map marker per report id, creates or updates it from JSON messages, removes it by id,
 * and checks each shown report against the last known location through ProximityManager. The
 * static sReports table serializes adds, updates and removals, while mMapLock guards marker calls
 * on the map manager. Each update builds a fresh ReportPin whose icon may arrive later.
 * iconChanged then pushes that icon to the marker, and vDirty holds the update until markerAdded
 * supplies the marker.
 */
package com.solvelia.android.library.annotations;

import android.app.Activity;
import android.location.Location;
import android.util.SparseArray;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.MapManager;
import com.solvelia.android.library.ProximityManager;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;
import org.json.JSONObject;

public class Report implements Iconable.IconChangeListener, Markable, OnMarkerAddedListener {

    private static final String               TAG        = "ReportMarker";
    /**
     * Live reports keyed by the id read from "subtitle"; the table is also the lock for add,
     * remove and reset.
     */
    private static final SparseArray<Report> sReports = new SparseArray<>();
    /**
     * Shared by every instance so map manager calls and marker changes do not interleave.
     */
    private static final Object mMapLock = new Object();

    // Marker data.
    private final int            mId;                      // Pin ID of this marker.
    private final MapManager     mMapManager;
    private final Activity       mActivity;
    private final MarkerOptions  mOptions;

    private String     mAppearance;        // The appearance of this marker (e.g. "loud", "attention" or "invisible").
    private int        mChannelId;            // The channel ID of this marker.
    private LatLng     mCoord;                    // The coordinate of this marker.
    private String     mTitle;            // The title of this marker.
    private ReportPin  mPin;        // The pin attached to the marker to display its icon.
    private Marker     mMarker;

    /**
     * Set when an update arrives before markerAdded has supplied the marker, so the update is
     * replayed then.
     */
    private volatile boolean vDirty = false;

    private Report(CordovaActivity activity, JSONObject message) throws JSONException {
        mId = message.getInt("subtitle");
        mActivity = activity;
        mMapManager = activity.getMapmanager();
        // Must run before the options are built, since it sets mCoord, mTitle and mPin, which the
        // options read.
        updateFromJSON(message);
        mOptions = new MarkerOptions()
                .position(mCoord)
                .icon(mPin.getIcon())
                .title(mTitle)
                .snippet(Integer.toString(mId));
        synchronized (mMapLock) {
            TLog.d(TAG, "Calling addMarker to mapMapnager");
            // Passes itself twice: once as the Markable supplying mOptions, and once as the
            // listener whose markerAdded stores the resulting marker.
            mMapManager.addMarker(this, this);
        }
    }

    public static void addReportMarker(CordovaActivity activity, JSONObject message) throws JSONException {
        synchronized (sReports) {
            Report marker;
            // Get the report ID.
            int id = message.getInt("subtitle");
            marker = sReports.get(id);

            // Messages whose appearance is "invisible", in any letter case, are skipped entirely:
            // no marker is created or updated and no proximity check runs.
            if (message == null || !message.has("appearance") || !"invisible".equalsIgnoreCase(message.getString("appearance"))) {
                // Check that the marker exists.
                if (marker != null) {
                    TLog.v(TAG, "Updating existing report marker " + Integer.toString(id));
                    marker.updateFromJSON(message);
                    // Pushes the new position and icon to the map, or marks the report dirty if
                    // its marker is not attached yet.
                    marker.updateMarker();
                } else {
                    TLog.v(TAG, "Creating new report marker " + Integer.toString(id));
                    marker = new Report(activity, message);
                    sReports.put(id, marker);
                }
                Location lastLocation = activity.getLocationManager().getLocationService().getLastLocation();
                // Runs for new and updated reports alike, using the appearance, channel and
                // coordinate just read.
                ProximityManager.checkReport(activity, id, marker.mAppearance, marker.mChannelId, marker.mCoord, lastLocation);
            }
        }
    }

    public static void removeReportMarker(JSONObject message) throws JSONException {
        synchronized(sReports) {
            Report marker;
            int id = message.getInt("subtitle");
            try {
                marker = sReports.get(id);
                // Check the marker exists.
                if (marker == null) {
                    TLog.v(TAG, "Unable to remove marker as it doesnt exist." + Integer.toString(id));
                } else {
                    TLog.v(TAG, "Removing Marker." + Integer.toString(id));
                    sReports.remove(id);
                    synchronized (mMapLock) {
                        // The report leaves the table before its marker is removed from the map;
                        // any exception is sent as a SolveLiaError.
                        marker.mMapManager.removeMarker(marker.mMarker);
                    }
                }
            } catch(Exception e) {
                new SolveLiaError.Builder(TAG, "Error trying to remove mMarker", e).addTags(ErrorTags.Annotations, ErrorTags.Reports).build().send();
            }
        }
    }

    /**
     * Only empties the table; markers already on the map are not touched here.
     */
    public static void reset() {
        synchronized (sReports) {
            sReports.clear();
        }
    }

    /**
     * Updates the configuration of the marker from the JSON object details.
     *
     * @param pin JSON object with changes.
     */
    private void updateFromJSON(JSONObject pin) throws JSONException {
        JSONObject coordinate = pin.getJSONObject("coordinate");
        double latitude = coordinate.getDouble("latitude");
        double longitude = coordinate.getDouble("longitude");
        mCoord = new LatLng(latitude, longitude);
        // An absent appearance keeps the previous value, which is still null for a new report.
        if (pin.has("appearance")) {
            mAppearance = pin.getString("appearance");
        }
        mTitle = pin.getString("title");

        String iconUrl = null;
        if (pin.has("icon")) {
            iconUrl = pin.getString("icon");
        }
        // Both "loud" and "attention" get the loud pin, compared without regard to letter case.
        boolean isLoud = "loud".equalsIgnoreCase(mAppearance) || "attention".equalsIgnoreCase(mAppearance);
        // Each update replaces the pin; the new pin starts with the default icon and calls
        // iconChanged on this report once its own image loads.
        mPin = new ReportPin(mActivity, this, iconUrl, isLoud);
        mChannelId = pin.getInt("channel_id");
    }

    private void updateMarker() {
        synchronized (mMapLock) {
            TLog.d(TAG, "updateMarker " + mId);
            if (mMarker == null) {
                vDirty = true;
            } else {
                mMarker.setPosition(mCoord);
                mMarker.setIcon(mPin.getIcon());
                mMapManager.updateMarker(mMarker);
            }
        }
    }

    @Override
    public void iconChanged(Iconable sender) {
        TLog.d(TAG, "iconChanged " + mId);
        updateMarker();
    }

    @Override
    public MarkerOptions getOptions() {
        return mOptions;
    }

    @Override
    public Marker getMarker() {
        return mMarker;
    }

    @Override
    public void markerAdded(Marker mark) {
        // Stores the marker and replays any update that arrived too early, so the marker gets the
        // latest position and icon.
        mMarker = mark;
        if (vDirty) {
            updateMarker();
        }
    }
}
