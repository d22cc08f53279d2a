/*
 * Runs as an IntentService, so queued intents are handled one by one on a worker thread. The on
 * and off actions store a cached flag through TMDataProvider. The check action posts a
 * notification only when three things hold: the flag is on, a network is connected, and the cached
 * count of new offline reports is positive. The notification opens the app's MainActivity, and its
 * title comes from cached text or a default.
 */
package com.solvelia.android.library.cordovaplugin.legacy;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.solvelia.android.library.cache.TMDataProvider;

import solvelia.com.library.android.cordova.R;

public class OfflineNotifyService extends IntentService {
    public static final String ACTION_OFF = "off";
    public static final String ACTION_ON = "on";
    public static final String ACTION_CHECK = "check";
    public static final String KEY_ACTION = "action";
    public static final String TAG = "OfflineNotifyService";

    public OfflineNotifyService() {
        super(TAG);
    }

    public OfflineNotifyService(String name) {
        super(name);
    }

    /**
     * Fetched on the first check and then reused for the life of this service instance.
     */
    private ConnectivityManager connectivityManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the action extra is logged and dropped, as is a null intent.
        if (intent == null || ! intent.hasExtra(KEY_ACTION)) {
            Log.e(TAG, "Unexpected Intent");
            Log.e(TAG, (intent == null) ? "null intent" : intent.toString());
            return;
        }

        String action = intent.getStringExtra(KEY_ACTION);
        // Any action string other than on, off or check is ignored without logging.
        if (action.equals(ACTION_ON)) {
            turnOn();
        } else if (action.equals(ACTION_OFF)) {
            turnOff();
        } else if (action.equals(ACTION_CHECK)) {
            checkOnline();
        }
    }

    private void checkOnline() {
        // The flag is checked first, so while notifications are off the connectivity service is
        // never queried.
        if (! checkIsOn()) {
            return;
        }

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, nothing is posted.
        if (networkInfo == null || ! networkInfo.isConnected()) {
            return;
        }

        checkOfflineReports();
    }

    private void checkOfflineReports() {
        int newReports = getOfflineReportCount();
        // A missing count is read as 0, so a missing, zero or negative count posts nothing.
        if (newReports <= 0) {
            return;
        }

        notifyOfflineReport();
    }

    private void notifyOfflineReport() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The app's launcher activity, <package>.MainActivity, as NotificationSender opens it.
        Intent intent = Intent.makeMainActivity(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
        // Brings an existing MainActivity to the front instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification noti = new Notification.Builder(this)
                .setContentTitle(getOfflineReportNotify())
                .setSmallIcon(R.drawable.note_icon)
                .setLargeIcon(BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.note_icon))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();
        // hide the notification after it's selected
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        // A fixed id of 0 makes each new notification replace the previous one instead of adding
        // another.
        nm.notify(0, noti);
    }

    private void turnOn() {
        // Stored as the string "true", which checkIsOn compares against.
        TMDataProvider.setCacheItem(this, "offlineNotify.on", "true");
    }

    private void turnOff() {
        TMDataProvider.setCacheItem(this, "offlineNotify.on", "false");
    }

    private Boolean checkIsOn() {
        String isOn = TMDataProvider.getCacheItem(this, "offlineNotify.on");
        // Only the exact string "true" means on; a missing key or any other value means off.
        return (isOn == null) ? false : isOn.equals("true");
    }

    private int getOfflineReportCount() {
        String offlineCount = TMDataProvider.getCacheItem(this, "offline.newReports.count");
        // The count is stored as a decimal string, for example "3" gives 3; a non-numeric value
        // makes parseInt throw.
        return (offlineCount == null) ? 0 : Integer.parseInt(offlineCount);
    }

    private String getOfflineReportNotify() {
        String offlineNotify = TMDataProvider.getCacheItem(this, "offline.newReports.notify");
        // Cached text overrides this default title.
        return (offlineNotify == null) ? "You have offline reports to submit." : offlineNotify;
    }
}
