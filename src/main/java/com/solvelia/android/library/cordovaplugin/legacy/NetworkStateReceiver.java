/*
 * Starts OfflineNotifyService with the check action for every broadcast it receives, without
 * reading the intent, so the decision to notify rests entirely with that service.
 */
package com.solvelia.android.library.cordovaplugin.legacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {
    public NetworkStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        invokeOfflineNotifyService(context);
    }

    private void invokeOfflineNotifyService(Context context) {
        Intent serviceIntent = new Intent(context, OfflineNotifyService.class);
        // The literal key must equal OfflineNotifyService.KEY_ACTION, or the service logs the
        // intent as unexpected and drops it.
        serviceIntent.putExtra("action", OfflineNotifyService.ACTION_CHECK);
        context.startService(serviceIntent);
    }
}
