/*
 * Downloads reports near the user in the background and hands them to ProximityManager.
 * restartService sets a repeating alarm that starts this IntentService about every 30 minutes, and
 * also schedules one attempt 15 seconds later. Both paths go through the synchronized
 * attemptToDownloadReports. It needs a network, a 15-minute gap since the last try, a last known
 * location, and app and user info before downloadReports runs. The static lastDownloadTry
 * timestamp is shared by all these paths. It is set when a download starts and again when its
 * asynchronous callback arrives. Subclasses only provide the concrete service class.
 */
package com.solvelia.android.library.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapzen.android.lost.api.LocationServices;
import com.solvelia.android.library.ProximityManager;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.UserInfo;
import com.solvelia.android.library.net.ApiRequestQueue;
import com.solvelia.android.library.net.downloaders.FailCallback;
import com.solvelia.android.library.net.downloaders.ProximityReportDownloader;
import com.solvelia.android.library.net.downloaders.SuccessCallback;
import com.solvelia.android.library.net.requestdata.ReportBasicData;
import com.solvelia.android.library.utils.TLog;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SolveliaReportDownloaderService extends IntentService {

    private static final String TAG = "SolveliaReportDownloaderService";

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the alarm's first delay and its repeat period.
     */
    private static final long MIN_DOWNLOAD_INTERVAL_MS = 30 * 60 * 1000;
    /**
     * 15 × 60 × 1000 = 900,000 ms that must pass after the last try before another download is
     * allowed.
     */
    private static final long MIN_GAP_AFTER_DOWNLOAD_INTERVAL_MS = 15 * 60 * 1000;

    /**
     * Starts at the epoch, so the gap check passes on the first attempt in a process. It is
     * volatile because the network callbacks write it outside the lock.
     */
    private static volatile Date lastDownloadTry = new Date(0);


    public SolveliaReportDownloaderService() {
        super("SolveliaReportDownloaderService");
    }

    public static void restartService(final Context context, Class<? extends SolveliaReportDownloaderService> serviceClass) {
        //Start the service in the future if not stopped
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, serviceClass);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // intent, so each call replaces it rather than adding another.
        PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The alarm wakes the device on elapsed time, first 30 minutes from now and then roughly
        // every 30 minutes. Because it is inexact, the system may shift each firing.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MIN_DOWNLOAD_INTERVAL_MS, MIN_DOWNLOAD_INTERVAL_MS, pending);

        //Also start download now, although after short delay
        TLog.d(TAG, "Service was asked to (re)start. Waiting a bit before starting...");
        // A new single-thread executor is created on each call; shut down at once, it still runs
        // the delayed task and then ends its thread.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "(Re)starting report downloader service");
                // This runs on the scheduler's thread with the caller's context, not a service
                // instance.
                attemptToDownloadReports(context);
            }
        }, 15000, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TLog.d(TAG, "onHandleIntent was called");
        // An alarm start goes through the same checks and throttle as the delayed task.
        attemptToDownloadReports(this);
    }

    // Synchronized, so a delayed task and an alarm at the same time cannot both pass the throttle.
    private static synchronized void attemptToDownloadReports(Context context) {
        if (!canTryDownloadReports(context)) {
            TLog.d(TAG, "Skipping background report downloads");
        } else {
            TLog.d(TAG, "**** Now updating reports ****");
            downloadReports(context);
        }
    }

    /**
     * Checks run in order and stop at the first failure. Connectivity and the time gap are tested
     * before the location is looked up.
     */
    private static boolean canTryDownloadReports(Context context) {
        if (!hasAvailableInternetConnection(context)) {
            TLog.d(TAG, "No internet connection available");
            return false;
        }
        final Date nextDownloadWindowStart = new Date(lastDownloadTry.getTime() + MIN_GAP_AFTER_DOWNLOAD_INTERVAL_MS);
        if (new Date().before(nextDownloadWindowStart)) {
            TLog.d(TAG, "Already tried to download reports recently");
            return false;
        }
        if (getUserLocation(context) == null) {
            TLog.d(TAG, "No last user location");
            return false;
        }
        if (AppInfo.getCurrentAppInfo(context) == null) {
            TLog.d(TAG, "AppInfo is null");
            return false;
        }
        if (UserInfo.getCurrentUserInfo(context) == null) {
            TLog.d(TAG, "UserInfo is null, user musn't be logged in.");
            return false;
        }

        return true;
    }

    private static boolean hasAvailableInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is connected, still connecting, or merely available all count.
        return (activeNetwork != null && (activeNetwork.isConnectedOrConnecting() || activeNetwork.isAvailable()));
    }

    @Nullable
    private static Location getUserLocation(Context context) {
        Location userLocation;
        // The fused provider is tried first when present. A null result falls back to the network
        // provider, then GPS, and null is returned if neither has a location.
        if (LocationServices.FusedLocationApi != null) {
            userLocation = LocationServices.FusedLocationApi.getLastLocation();
            if (userLocation != null) {
                return userLocation;
            }
        }

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return null;

        userLocation = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        if (userLocation == null)
        {
            userLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        }
        return userLocation;

    }

    private static void downloadReports(Context context) {
        // The stamp is set before the asynchronous load, so a second attempt while this request is
        // still in flight already fails the 15-minute gap.
        lastDownloadTry = new Date();
        final Location downloadLocation = getUserLocation(context);
        ProximityReportDownloader proximityDownloader = new ProximityReportDownloader(
                context,
                ApiRequestQueue.getQueue(context),
                downloadLocation,
                new SuccessCallback<Collection<ReportBasicData>>() {
                    @Override
                    public void onSuccess(Collection<ReportBasicData> reportsData) {
                        // An empty result skips the update but still restamps the time below.
                        if (reportsData.size() > 0) {
                            TLog.d(TAG, reportsData.size() + " reports downloaded for some tile");
                            updateReportAlerts(reportsData, downloadLocation, context);
                        }
                        // Restamping on completion measures the gap from the answer. For example,
                        // a try at minute 0 answered at minute 1 allows the next try from minute
                        // 16.
                        lastDownloadTry = new Date();
                    }
                },
                new FailCallback<VolleyError>() {
                    @Override
                    public void onFail(VolleyError error) {
                        TLog.d(TAG, "onHandleIntent -> FAILED to download reports pins: " + error);
                        // A failure also restamps, so errors are retried no sooner than a
                        // successful download would be.
                        lastDownloadTry = new Date();
                    }
                }
        );
        proximityDownloader.load();
    }

    private static void updateReportAlerts(Collection<ReportBasicData> reportsData, Location downloadLocation, Context context) {
        Location userLocation = getUserLocation(context);
        // The location is read again here and may have become unavailable since the check, in
        // which case the one the reports were downloaded around stands in.
        if (userLocation == null) {
            userLocation = downloadLocation;
        }

        for (ReportBasicData report : reportsData) {
            // Each report is passed with its appearance as text and its coordinates as a LatLng,
            // measured against the same user location.
            ProximityManager.checkReport(
                    context,
                    report.getId(),
                    report.getReportAppearance().toString(),
                    report.getChannelId(),
                    new LatLng(report.getLatitude(), report.getLongitude()),
                    userLocation);
        }
        TLog.d(TAG, "UPDATED " + reportsData.size() + " reports in DB");
    }

}
