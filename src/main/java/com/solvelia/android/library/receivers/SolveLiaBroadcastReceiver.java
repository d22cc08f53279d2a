/*
 * Calls the registering activity's connectivityChanged, passing the system ConnectivityManager,
 * whenever a connectivity-change broadcast arrives.
 */
package com.solvelia.android.library.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solvelia.android.library.CordovaActivity;

/**
 * Hands each connectivity broadcast to the activity that registered it.
 */
public class SolveLiaBroadcastReceiver extends BroadcastReceiver {

    private final CordovaActivity activity;

    public SolveLiaBroadcastReceiver(CordovaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver may be registered for other actions too, and those are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            activity.connectivityChanged((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        }
    }
}
