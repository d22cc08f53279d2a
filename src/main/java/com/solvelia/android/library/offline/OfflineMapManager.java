package com.solvelia.android.library.offline;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.SolveliaServiceManager;
import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.event.offline.AreasReady;
import com.solvelia.android.library.utils.EventJsonException;

import java.util.HashSet;

import org.apache.cordova.engine.SolveLiaWebView;
import org.json.JSONException;

public class OfflineMapManager implements SolveliaServiceManager {

    private static final String TAG = "OfflineMapManager";

    private final CordovaActivity cordovaActivity;

    private final TMOfflineRegionManager offlineRegionManager;

    private ViewGroup webViewCordovaActivityParent;

    public OfflineMapManager(CordovaActivity cordovaActivity, TMOfflineRegionManager offlineRegionManager) {
        this.cordovaActivity = cordovaActivity;
        this.offlineRegionManager = offlineRegionManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Sends an event with an empty set of offline areas to signal that offline areas are ready.
     */
    public void setup() {

        try {
            // The set is always empty here; the event only signals readiness.
            new AreasReady(cordovaActivity, new HashSet<>()).send();
        } catch (JSONException ex) {
            EventJsonException.send(TAG, ex);
        }
    }

    /**
     * Puts the web view back into its original layout and finishes the OfflineActivity.
     */
    public void hideMap() {
        // Must not run before showMap has detached the web view, since only that step records the
        // original parent.
        cordovaActivity.runOnUiThread(new ShowMapRunnable(false));
    }

    /**
     * This takes the currently active Activity and pushes the OfflineActivity to front of stack.
     */
    public void showMap() {
        cordovaActivity.runOnUiThread(new ShowMapRunnable(true));
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void locationChanged(Location location) {

    }

    @Override
    public void networkStateChanged() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onLowMemory() {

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
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Get the central LatLng point that the offline map is showing
     */
    @Nullable
    public LatLng getCenter() {
        // Null when no OfflineActivity instance is currently available.
        OfflineActivity activity = OfflineActivity.getInstance();

        return activity == null ? null : activity.getCenter();
    }

    public void pauseAllDownloads() {
        offlineRegionManager.pauseAllDownloads();
    }

    public void resumeInactiveDownloads() {
        offlineRegionManager.resumeInactiveDownloads();
    }

    /**
     * Creates an offline map for the given map bounds with the provided area id
     *
     * @param areaId long identifier for the offline area
     * @param mapBounds LatLngBounds describing the downloadable area
     */
    public void createArea(long areaId, LatLngBounds mapBounds,
                           OfflineAreaCreatedCallBack offlineAreaCreatedCallBack) {
        offlineRegionManager.createArea(areaId, mapBounds,offlineAreaCreatedCallBack);
    }

    public void removeArea(long id, OfflineAreaRemovedCallback offlineAreaRemovedCallback) {
        offlineRegionManager.removeArea(id, offlineAreaRemovedCallback);
    }

    public boolean areDownloadsPaused() {
        return offlineRegionManager.areDownloadsPaused();
    }

    /**
     * Deletes all created offline areas.
     */
    public void clearAreas() {
        offlineRegionManager.clearAreas();
    }

    /**
     * Gets the state of an offline area.
     *
     * @param id long of the offline area status is being requested for.
     * @param callback Callback for the call out containing the status of the area.
     */
    public void getState(long id, OfflineRegion.OfflineRegionStatusCallback callback) {
        offlineRegionManager.getState(id, callback);
    }

    @Nullable
    public VisibleRegion getRegion() {
        OfflineActivity activity = OfflineActivity.getInstance();
        return activity == null ? null : activity.getRegion();
    }

    /**
     * Removes child from its parent view.
     *
     * @param child View to detach
     * @return View's parent
     */
    private ViewGroup removeFromParent(View child) {
        ViewGroup parent = (ViewGroup) child.getParent();

        // Throws if the child has no parent, so the view must be attached before this is called.
        parent.removeView(child);

        return parent;
    }

    /**
     * Shows or hides the offline map.
     */
    private final class ShowMapRunnable implements Runnable {
        private final boolean show;

        /**
         * Create a new instance
         *
         * @param show Whether to show or hide the offline map. {@code true} for show, {@code false} for hide
         */
        public ShowMapRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public void run() {
            if (show) {
                SolveLiaWebView webView = cordovaActivity.getWebView();

                // Remove the web view from the hierarchy
                webViewCordovaActivityParent = removeFromParent(webView);

                // The activity is handed over before it starts so it can adopt the detached web
                // view.
                OfflineActivity.setCordovaActivity(cordovaActivity);

                cordovaActivity.startActivity(new Intent(cordovaActivity, OfflineActivity.class));

                // Disable the activity transition animation
                cordovaActivity.overridePendingTransition(0,0);
                
            } else {
                View webView = cordovaActivity.getWebView();

                // Remove the view from its current parent
                removeFromParent(webView);

                // Add the web view back into the original layout
                webViewCordovaActivityParent.addView(webView);

                // Tell the offline activity to finish
                OfflineActivity offlineActivity = OfflineActivity.getInstance();

                if (offlineActivity != null) {
                    offlineActivity.finish();
                }
            }
            // Both branches fall through to here, so the view manager learns whether the offline
            // map is now displayed.
            final Bundle extras = new Bundle();
            extras.putBoolean(ViewManager.OFFLINE_MAP_KEY, show);

            final Runnable updateViews = new Runnable() {
                @Override
                public void run() {
                    cordovaActivity.getViewManager().refreshViews(extras);
                }
            };

            // Update views immediately then 300ms later
            updateViews.run();
            // The delayed second refresh covers views that settle only after the activity
            // transition; the Handler binds to the current UI thread's looper.
            new Handler().postDelayed(updateViews, 300);
        }
    }
}
