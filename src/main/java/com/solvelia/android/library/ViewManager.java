/*
 * Owns the on-screen control views (buttons and the offline bar) and passes lifecycle and state
 * changes on to each one. onCreate builds the list, so the other calls reach no views until it has
 * run. refreshViews reads whether the map is shown and whether the device is online on the calling
 * thread. It then posts one runnable that updates every view on the UI thread with those values
 * and an optional extras bundle. The compass and make-report buttons are also kept in fields so
 * they can be reached on their own.
 */
package com.solvelia.android.library;

import android.location.Location;
import android.os.Bundle;

import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.views.BackToLocationButton;
import com.solvelia.android.library.views.CompassButton;
import com.solvelia.android.library.views.FeedButton;
import com.solvelia.android.library.views.LayersButton;
import com.solvelia.android.library.views.MakeReportButton;
import com.solvelia.android.library.views.OfflineModeBar;
import com.solvelia.android.library.views.OfflineReportButton;
import com.solvelia.android.library.views.SearchButton;
import com.solvelia.android.library.views.SettingsButton;
import com.solvelia.android.library.views.SolveLiaViewState;

import java.util.ArrayList;

public class ViewManager implements SolveliaServiceManager {

    private static final String TAG = "ViewManager";

    /**
     * Bundle keys, all prefixed with KEY_BASE. In this class only LOCATION_CHANGE_KEY is filled,
     * by locationChanged.
     */
    public static final String KEY_BASE = "com.solvelia.bundle.buttonmanager";
    public static final String STATE_KEY = KEY_BASE + ".state";
    public static final String MAP_CLICK_KEY = KEY_BASE + ".map_click";
    public static final String LOCATION_CHANGE_KEY = KEY_BASE + ".location_change";
    public static final String UNREAD_KEY = KEY_BASE + ".unread";
    public static final String OFFLINE_COUNT_KEY = KEY_BASE + ".offline_report_count";
    public static final String OFFLINE_TEXT_KEY = KEY_BASE + ".ofline_text";
    public static final String OFFLINE_MAP_KEY = KEY_BASE + ".offline_map_displayed";
    public static final String SEARCH_PARAMS_KEY = KEY_BASE + ".search_params";
    public static final String SEARCH_ACTIVE_KEY = KEY_BASE + ".search_show";

    private final CordovaActivity activity;
    private final ArrayList<SolveLiaViewState> views = new ArrayList<>();
    private CompassButton compassButton;
    private MakeReportButton makeReportButton;

    public ViewManager(CordovaActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The order of insertion is the order in which views get update, onPause and
        // onSaveInstanceState calls.
        views.add(new BackToLocationButton(activity, savedInstanceState));
        views.add(new FeedButton(activity, savedInstanceState));
        views.add(new SettingsButton(activity, savedInstanceState));
        views.add(new LayersButton(activity, savedInstanceState));
        views.add(new SearchButton(activity, savedInstanceState));
        views.add(new OfflineModeBar(activity, savedInstanceState));
        views.add(new OfflineReportButton(activity, savedInstanceState));
        // Kept in a field so updateCompass can refresh only this button.
        compassButton = new CompassButton(activity, savedInstanceState);
        views.add(compassButton);
        makeReportButton = new MakeReportButton(activity, savedInstanceState);
        views.add(makeReportButton);
    }

    public void onStart() {}

    public void onResume() {
        // Resuming refreshes with no extras, so each view matches the current map and network
        // state.
        refreshViews(null);
    }

    public void onPause() {
        for (SolveLiaViewState vs : views) {
            vs.onPause();
        }
    }

    public void onStop() {}

    public void onRestart() {}

    public void onLowMemory() {}

    public void onDestroy() {}

    public void reset() {
        // Each view is reset on the UI thread before the refresh. refreshViews then posts its own
        // runnable, which runs after this one.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (SolveLiaViewState vs : views) {
                    vs.reset();
                }
                refreshViews(null);
            }
        });
    }

    public void locationChanged(android.location.Location location) {
        Bundle data = new Bundle();
        // Views can read the new location from the extras under LOCATION_CHANGE_KEY.
        data.putParcelable(LOCATION_CHANGE_KEY, location);
        refreshViews(data);
    }

    public void networkStateChanged() {
        TLog.d(TAG, "Network State has Changed: " + (activity.isOnline() ? "CONNECTED" : "DISCONNECTED"));
        refreshViews(null);
    }

    public void refreshViews(final Bundle extras) {
        // If this is called on the UI thread, runOnUiThread runs the updates at once and the
        // timing includes them. From another thread it only measures the snapshot and the posting.
        final long refreshTime = System.currentTimeMillis();

        logRefresh(extras);

        // These values are read once so every view updates from the same snapshot.
        final boolean mapShown = activity.getMapmanager().isShown();
        final boolean isOnline = activity.isOnline();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (SolveLiaViewState vs : views) {
                    vs.update(mapShown, isOnline, extras);
                }
            }
        });

        long stopTime = System.currentTimeMillis();
        // For example, a refresh taking 70 ms logs a warning. The logged figure is read again, so
        // it can be a little larger than the measured one.
        if (stopTime-refreshTime > 50) {
            TLog.w(TAG, "RefreshViews took: " + (System.currentTimeMillis()-refreshTime) + "ms");
        }
    }

    public void updateCompass() {

        final boolean mapShown = activity.getMapmanager().isShown();
        final boolean isOnline = activity.isOnline();


        // When the map is hidden the compass is not touched at all.
        if (mapShown) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                     compassButton.update(mapShown, isOnline, null);
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SolveLiaViewState vs : views) {
            vs.onSaveInstanceState(outState);
        }
    }

    private void logRefresh(Bundle extras) {
        TLog.d(TAG, "Refreshing Views");
        if (extras == null) {
            TLog.v(TAG, "No Extras");
        } else {
            // Each extra is logged at verbose level as key and value.
            for (String key : extras.keySet()) {
                TLog.v(TAG, "\t" + key + ": " + extras.get(key).toString());
            }
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public MakeReportButton getMakeReportButton() {
        return makeReportButton;
    }

}
