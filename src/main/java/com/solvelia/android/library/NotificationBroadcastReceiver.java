/*
 * Listens for the app's local push-notification broadcasts while the activity is in the foreground
 * and passes each payload to a Notification, then calls its send method. A new receiver is created
 * and registered in onResume and unregistered in onPause, so each onPause has to follow an
 * onResume. The other lifecycle callbacks do nothing.
 */
package com.solvelia.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solvelia.android.library.cordovaplugin.event.push.Notification;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;

public class NotificationBroadcastReceiver implements SolveliaServiceManager {

    private static final String TAG = "NoteBcastRcvr";
    public static final String PUSH_NOTIFICATION_ACTION = "com.solvelia.intent.push.action";
    public static final String PUSH_NOTIFICATION_DATA = "com.solvelia.intent.push.data";

    private final CordovaActivity activity;
    private BroadcastReceiver receiver;

    public NotificationBroadcastReceiver(CordovaActivity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the push action is handled. The payload extra is read as a string, and
                // getStringExtra gives null if the extra is missing.
                if (intent.getAction().equals(PUSH_NOTIFICATION_ACTION)) {
                    try {
                        new Notification(activity, intent.getStringExtra(PUSH_NOTIFICATION_DATA)).send();
                    } catch (JSONException e) {
                        // A payload that fails with a JSONException is logged and dropped. The
                        // receiver stays registered.
                        TLog.e(new SolveLiaError.Builder(TAG, "Error handling notification payload", e).build());
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PUSH_NOTIFICATION_ACTION);
        // Only the app's own broadcasts (NotificationSender) reach a local receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }

    public void onPause() {
        // This unregisters the instance built by the matching onResume. Clearing the field lets
        // the next resume build a fresh receiver.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        receiver = null;
    }

    public void onStop() {}

    public void onRestart() {}

    public void onLowMemory() {}

    public void onDestroy() {}

    public void reset() {}

    public void networkStateChanged() {}

    public void locationChanged(Location location) {}

    public void onSaveInstanceState(Bundle outState) {}

}
