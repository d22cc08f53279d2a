/*
 * Turns proximity-alert intents into report notifications. An intent is dropped when it is null,
 * marks leaving the area, carries no positive report id, names a channel missing from the cached
 * client model, or names a report ProximityManager has not added. Otherwise the alert is recorded
 * with ProximityManager, and the title and body come from cached localized strings or English
 * defaults. The notification is posted with the report id as its id. Binding is not supported.
 */
package com.solvelia.android.library.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solvelia.android.library.ProximityManager;
import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.utils.NotificationSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SolveliaProximityAlertService extends Service {
    protected abstract int getNotificationSmallIcon();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkStart(intent);
        // All filtering and posting happens before the default start-mode value is returned.
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkStart(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing entering flag counts as entering, so only an explicit false exits early.
        boolean isEntering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
        if (!isEntering) {
            return;
        }

        // A missing id reads as 0 and, like any non-positive id, stops the alert.
        int id = intent.getIntExtra("id", 0);
        if (id <= 0) {
            return;
        }

        Context context = getApplicationContext();

        int channelId = intent.getIntExtra("channel_id", 0);
        if (!isChannelSelected(context, channelId)) {
            return;
        }

        if (!ProximityManager.isReportAdded(context, id)) {
            return;
        }

        // The alert is recorded before the notification is built.
        ProximityManager.onReportAlerted(context, id, channelId);

        String title = getAlertTitle(context);
        String body = getAlertBody(context, channelId);
        String payload = "{\"type\"=\"report\",\"report_id\"=" + id + "}";
        NotificationSender.send(context, getNotificationSmallIcon(), id, title, body, payload);
    }

    private String getCacheString(Context context, String key) {
        String res = TMDataProvider.getCacheItem(context, key);
        if (res == null) {
            return null;
        }
        // Drops the first and last characters. For example, a cached "Hi" including its quotes
        // becomes Hi.
        return res.substring(1, res.length() - 1);
    }

    private String getAlertTitle(Context context) {
        String res = getCacheString(context, "i18n.proximity.title");
        if (res == null) {
            res = "Proximity Alert";
        }
        return res;
    }

    private String getAlertBody(Context context, int channelId) {
        String res = getCacheString(context, "i18n.proximity.body");
        if (res == null) {
            res = "You are approaching a {{channelName}} report";
        }

        String channelName = getChannelName(context, channelId);
        // The channel name is padded with one space on each side to match the spaced placeholder
        // replaced below.
        if (channelName != null && !channelName.isEmpty()) {
            channelName = " " + channelName + " ";
        } else {
            channelName = " ";
        }

        // Example: "You are approaching a {{channelName}} report" with the name Roads gives "You
        // are approaching a Roads report". With no name it gives "You are approaching a report",
        // because the placeholder and its spaces collapse to one space.
        return res.replace(" {{channelName}} ", channelName);
    }

    private String getChannelName(Context context, int channelId) {
        try {
            String channelsJson = TMDataProvider.getCacheItem(context, "r.channels");
            // A missing "r.channels" item or malformed JSON is caught below and yields null, the
            // same as when no channel id matches.
            JSONArray channels = new JSONObject(channelsJson).getJSONArray("data");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                if (channel.getInt("id") == channelId) {
                    return channel.getString("name");
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isChannelSelected(Context context, int channelId) {
        // Non-positive ids, including a missing channel_id extra, are never selected.
        if (channelId <= 0) {
            return false;
        }
        try {
            String clientModelJson = TMDataProvider.getCacheItem(context, "client.model");
            // The client model's "channels" entry is read as an array of channel ids. A missing
            // item or bad JSON counts as not selected.
            JSONArray channels = new JSONObject(clientModelJson).getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                if (channels.getInt(i) == channelId) {
                    return true;
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }
}
