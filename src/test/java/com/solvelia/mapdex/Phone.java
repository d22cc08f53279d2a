package com.solvelia.mapdex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Iterator;

/**
 * Plays the phone's part around the app: fixes, networks, push messages, fingers, permission
 * answers, and running the services the app starts (Robolectric records them but runs none).
 */
public class Phone {
    /**
     * Shared by every push in the test run, so two pushes never share a message id, even when
     * their nanoTime readings match.
     */
    private static int messageId;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A GPS fix. */
    public static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Five metres, so any radius the app checks against is far wider than the fix's own error.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Stamps the fix on the same clock as SystemClock, so code that ages fixes by elapsed
        // realtime sees it as just taken.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The phone's internal data partition, as big and as full as the disk the app's files are on. */
    public static void disk() {
        File files = app().getFilesDir();
        // Counts are in blocks of ShadowStatFs.BLOCK_SIZE: free includes blocks reserved from
        // apps, usable does not.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (files.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (files.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
    }

    /** Turns the phone's location services on or off. */
    public static void locationServices(boolean on) {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    /** Connects to "wifi" or "mobile", or drops the network ("none"), and broadcasts the change. */
    public static void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any kind but "wifi" or "mobile" leaves both networks disconnected, as "none" does.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(kind.equals("wifi") ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, kind.equals("wifi"));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(kind.equals("mobile") ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, kind.equals("mobile"));
        // A null active network is how the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(kind.equals("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast only queues; idling the main looper runs the receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle(); // the receivers have it
    }

    /**
     * A message as Google Play services hands it to the app: a c2dm broadcast to Firebase's
     * receiver, which starts the app's messaging service (see runStartedServices). A title makes
     * it a notification message.
     */
    public static void push(JSONObject data, String title, String body) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app().getPackageName());
        intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("from", "123456789012");
        // A fresh id each call, since the receiving side may drop a message whose id it has
        // already seen.
        intent.putExtra("google.message_id", "phone-" + System.nanoTime() + "-" + (++messageId));
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value goes in as its string form, whatever its JSON type.
            intent.putExtra(key, data.getString(key));
        }
        // Without a title, no gcm.n extras are set and the message stays data-only; body may be
        // null.
        if (title != null) {
            intent.putExtra("gcm.n.e", "1");
            intent.putExtra("gcm.n.title", title);
            intent.putExtra("gcm.n.body", body);
        }
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle(); // the receiver has it
    }

    /** A finger on the activity's window, from one point to another (pixels); one point is a tap. */
    public static void touch(Activity activity, float x1, float y1, float x2, float y2) {
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Equal points send no moves, just DOWN and UP. Otherwise ten moves 10 ms apart: (0,0) to
        // (100,50) moves through (10,5), (20,10) up to (100,50).
        for (int step = 1; (x1 != x2 || y1 != y2) && step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
        }
        // UP comes at +120 ms, after the last move at +100 ms.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The user presses a button of a dialog (the dialog hands the press on through the main looper). */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs what the press posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the main map at a position. */
    public static void tapOnMap(MainActivity activity, LatLng position) {
        View map = activity.findViewById(R.id.mapview);
        // This point is relative to the map view. Touches go to the decor view, so the map's
        // offset in the window is added.
        PointF point = activity.getMapmanager().getMapBoxMap().getProjection().toScreenLocation(position);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        touch(activity, at[0] + point.x, at[1] + point.y, at[0] + point.x, at[1] + point.y);
    }

    /** The user's answer to the app's pending location permission request, delivered as Android delivers it. */
    public static void answerLocationPermission(Activity activity, boolean granted) {
        ShadowActivity.IntentForResult request;
        Intent asked = null;
        // Drains every pending start-for-result and keeps the last permission request. All the
        // others are consumed and lost to later checks.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
                asked = request.intent;
            }
        }
        if (asked == null) {
            return; // nothing is being asked
        }
        // The grant comes before the result, so a callback that checks the permission sees it. A
        // denial revokes nothing granted earlier.
        if (granted) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /**
     * Runs, as Android would, each service the app started since the last call; those of other
     * apps (Google Play services) are not on this phone. Returns what crashed, if anything.
     */
    public static String runStartedServices() throws Exception {
        StringBuilder crashes = new StringBuilder();
        Intent service;
        // Each queued start is taken off once, so a later call runs only services started since.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            ResolveInfo found = app().getPackageManager().resolveService(service, 0);
            // Only services this package manager resolves are run; the rest are skipped without a
            // crash entry.
            if (found == null) {
                continue;
            }
            try {
                // A missing class throws out of this method; only RuntimeExceptions from the
                // service are collected.
                Robolectric.buildService(Class.forName(found.serviceInfo.name).asSubclass(Service.class), service).create().startCommand(0, 1);
            } catch (RuntimeException e) {
                // One line per crash; an empty string means none crashed.
                crashes.append(found.serviceInfo.name).append(": ").append(e).append('\n');
            }
        }
        return crashes.toString();
    }
}
