/*
 * Handles an incoming Firebase Cloud Messaging message. Each data pair is logged and copied into a
 * JSON payload. The value of a key containing "_id" becomes the notification id, and a "badge"
 * value sets the launcher badge count. An id of -1 is swapped for a counter kept in the cache. If
 * the message has a notification part, a notification is posted through NotificationSender with
 * that id and payload. Subclasses supply only the small icon.
 */
package com.solvelia.android.library.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.utils.NotificationSender;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public abstract class SolveliaMessagingService extends FirebaseMessagingService {
    private static final String TAG = "SolveliaMsgSrvc";
    public static final String DATA_EXTRA_KEY = "tms_data_extra";
    public static final String NOTE_ID_CACHE_KEY = "native.last_notification_id";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "OnMessageRecevied!");

        Map<String, String> data = remoteMessage.getData();

        JSONObject payload = new JSONObject();
        // The id stays Integer.MIN_VALUE when no key contains "_id" or its value fails to parse.
        int noteId = Integer.MIN_VALUE;
        try {
            TLog.d(TAG, "Push Note receievd:");
            TLog.d(TAG, "\t\t\tPayload: ");
            for (String key : data.keySet()) {
                String val = data.get(key);
                TLog.d(TAG, "\t\t\t\t" + key + ":" + val);
                payload.put(key, val);
                // Any key containing "_id", such as "note_id" or "report_id", sets the id. When
                // several match, the last one in map iteration order wins.
                if (key.contains("_id")){
                    // A non-numeric value throws into the outer catch, which ends the loop. Keys
                    // not yet visited are then missing from the payload.
                    noteId = Integer.parseInt(val);
                }

                if (key.equalsIgnoreCase("badge")) {
                    try {
                        // A bad badge value is only logged. The inner catch keeps the loop going
                        // for the remaining keys.
                        int count = Integer.parseInt(remoteMessage.getData().get("badge"));
                        ShortcutBadger.applyCount(this, count);
                    } catch (Exception e) {
                        TLog.e(
                                new SolveLiaError
                                        .Builder(TAG, "Error handling badge", e)
                                        .build()
                        );
                    }
                }

            }
        } catch (Exception parseData) {
            TLog.e(
                    new SolveLiaError
                            .Builder(TAG, "Error building payload from notification", parseData)
                            .build()
            );
        }

        // Example: a cached "7" gives id 7 and stores "8" for the next message. With no cache item
        // or an unparseable one, the id stays -1 and "0" is stored.
        if (noteId == -1){
            //Manufactured note id; the cache keeps the next id to use
            String idFromCache = TMDataProvider.getCacheItem(this, NOTE_ID_CACHE_KEY);
            if (idFromCache != null){
                try {
                    noteId = Integer.parseInt(idFromCache);
                } catch (Exception e){}
            }
            TMDataProvider.setCacheItem(this, NOTE_ID_CACHE_KEY, String.valueOf(noteId + 1));
        }

        // Check if message contains a notification payload
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message posts nothing, though the cached id counter above may still have
        // advanced.
        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();
            TLog.d(TAG, "\t\t\t  Title: " + title);
            TLog.d(TAG, "\t\t\t   Body: " + body);
            NotificationSender.send(this, getNotificationSmallIcon(), noteId, title, body, payload.toString());
        }

    }

    /**
     * Resource id of the small icon that subclasses use for posted notifications.
     */
    protected abstract int getNotificationSmallIcon();

}
