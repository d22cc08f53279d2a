package com.solvelia.android.library.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.NotificationBroadcastReceiver;
import com.solvelia.android.library.services.SolveliaMessagingService;

/**
 * Posts a notification and also broadcasts the same payload inside the app, so listeners receive
 * it whether or not the notification is tapped.
 */
public class NotificationSender {

    /**
     * @param context Context to call getSystemService on
     * @param smallIcon the resourceId of the icon to be shown in the notification
     * @param messageId Id of the message
     * @param title Title of the notification
     * @param message Message body
     * @param messageJsonString JSON string of the original message, passed on when clicking the notification and in the broadcast
     */
    public static void send(Context context, int smallIcon, int messageId, String title, String message, String messageJsonString) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setLights(Color.GREEN, 500, 500)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(new long[] {100, 100, 100, 500, 500, 500, 100, 100, 100});


        // The activity is looked up by name as <package>.MainActivity, so the host app must
        // declare that class.
        Intent resultIntent = Intent.makeMainActivity(new ComponentName(context.getPackageName(), context.getPackageName() + ".MainActivity"));
        resultIntent.putExtra(SolveliaMessagingService.DATA_EXTRA_KEY, messageJsonString);
        resultIntent.putExtra(CordovaActivity.INTENT_LAUNCH_CAUSE_KEY, CordovaActivity.LAUNCH_FROM_NOTIFICATION);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, which then gets the extras
        // through onNewIntent instead of being recreated.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Clicking the notification opens the app, so a back stack is built with TaskStackBuilder
        // to ensure navigating backward from the Activity leads out of the application to the Home screen
        PendingIntent resultPendingIntent = TaskStackBuilder.create(context)
            // Add the intent, which inflates the back stack
            .addNextIntent(resultIntent)
            .getPendingIntent(messageId, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and posts it in the notification drawer
        mNotificationManager.notify(messageId, mBuilder.build());

        // Send a broadcast announcing the push notification with the original message data, to this
        // app only
        Intent i = new Intent();
        i.setAction(NotificationBroadcastReceiver.PUSH_NOTIFICATION_ACTION);
        i.putExtra(NotificationBroadcastReceiver.PUSH_NOTIFICATION_DATA, messageJsonString);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
