/*
 * Exercises the app's notification paths under Robolectric: proximity alerts handled by
 * TMProximityAlertService, push messages, the offline-report reminder, and the broadcasts that
 * schedule TMReportDownloaderService. open() runs before each test. It sets up Firebase's init
 * provider, builds MainActivity through a controller so tests can pause it, and stores a client
 * model with channel 1. Each test stores the data the services read, fires its trigger, and then
 * runs the started services with servicesRun. It then reads what was posted from the shadow
 * NotificationManager. Tapping a notification goes through open(Notification), which hands the
 * launched intent to the running activity, so the page can ask Push for the launch notification.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.provider.FirebaseInitProvider;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.NotificationBroadcastReceiver;
import com.solvelia.android.library.ProximityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The proximity alert, push and offline reminder notifications, and the receivers that start downloads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause the activity or hand it a new intent.
     */
    private ActivityController<MainActivity> controller;
    private WebPage page;
    private WebPage.Call events;

    @Before
    public void open() throws Exception {
        // Firebase's provider is registered under the app's authority before the activity is
        // built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solvelia.mapdex.firebaseinitprovider");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        page = new WebPage(controller.get());
        events = page.listen();
        // The client model lists channel 1 only; in the proximity test a report on channel 2 posts
        // nothing.
        store("client.model", "{\"channels\":[1]}");
    }

    @Test
    public void enteringAWatchedReportsAreaNotifiesOnceAndTheTapOpensTheReport() throws Exception {
        // Values are stored as JSON texts, so string values carry their own quotes.
        store("r.channels", "{\"data\":[{\"id\":1,\"name\":\"Roads\"}]}");
        store("i18n.proximity.title", "\"Watch out\"");
        // The {{channelName}} placeholder is filled from r.channels: channel 1 gives "A Roads
        // report is near".
        store("i18n.proximity.body", "\"A {{channelName}} report is near\"");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location user = new Location(LocationManager.GPS_PROVIDER);
        // Reports 5 and 6 sit at the same point, on channels 1 and 2.
        ProximityManager.checkReport(app, 5, "loud", 1, new LatLng(52.38, 4.89), user);
        ProximityManager.checkReport(app, 6, "loud", 2, new LatLng(52.38, 4.89), user);

        // Entering report 6 (channel 2) and leaving report 5 both post nothing.
        enter(6, 2, true);
        enter(5, 1, false);
        assertTrue(notifications().isEmpty());
        enter(5, 1, true);
        // Entering the same area twice still posts a single notification.
        enter(5, 1, true);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals("Watch out", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A Roads report is near", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        open(posted.get(0));
        // The launch data carries report_id as a string, "5", although the alert's id was the int
        // 5.
        assertEquals("{\"type\":\"report\",\"report_id\":\"5\"}", page.exec("Push", "getLaunchNotification", null).await().getMessage());
    }

    @Test
    public void aPushMessageIsANotificationAndAnEventWhileTheAppIsInFront() throws Exception {
        // Arguments are the data payload, the title and the body.
        Phone.push(new JSONObject().put("type", "report").put("report_id", "3"), "New report", "A report near you");
        servicesRun(() -> events.messages().contains("\"name\":\"Notification\""));
        // The Notification event is the newest result.
        JSONObject event = new JSONObject(events.results.get(events.results.size() - 1).getMessage());
        assertEquals("Notification", event.getString("name"));
        assertEquals("3", event.getJSONObject("data").getString("report_id"));
        // While the app is in front, the push is both posted and sent to the page.
        Notification posted = notifications().get(0);
        assertEquals("New report", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        open(posted);
        assertEquals("{\"type\":\"report\",\"report_id\":\"3\"}", page.exec("Push", "getLaunchNotification", null).await().getMessage());

        // the payload is not broadcast beyond the app, and another app's broadcast of the action is no push
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(NotificationBroadcastReceiver.PUSH_NOTIFICATION_ACTION, sent.getAction());
        }
        int seen = events.results.size();
        // A broadcast of the push action from outside must not reach the page, so the event count
        // stays as it was.
        app.sendBroadcast(new Intent(NotificationBroadcastReceiver.PUSH_NOTIFICATION_ACTION).putExtra(NotificationBroadcastReceiver.PUSH_NOTIFICATION_DATA, "{\"report_id\":\"9\"}"));
        WebPage.idleFor(50);
        assertEquals(seen, events.results.size());

        // in the background the app posts the notification but tells no page; a data message posts nothing
        controller.pause();
        int before = events.results.size();
        Phone.push(new JSONObject().put("type", "report").put("report_id", "4"), "Another", "One more");
        // Null title and body make this a data-only message.
        Phone.push(new JSONObject().put("type", "report").put("report_id", "5"), null, null);
        // Waits for two notifications, report 3's and report 4's, then runs the services again to
        // show the data message adds no third.
        servicesRun(() -> notifications().size() == 2);
        servicesRun();
        assertEquals(2, notifications().size());
        // Nothing new reaches the page while the activity is paused.
        assertEquals(before, events.results.size());
    }

    @Test
    public void theOfflineReminderComesWhenTheAppIsAwayAndTheNetworkIsBack() throws Exception {
        // Two offline reports are waiting, stored as the JSON number 2.
        store("offline.newReports.count", "2");
        Phone.network("wifi");
        // With the activity still in front, a wifi change alone must not post the reminder.
        servicesRun();
        assertTrue("not while the app is in front", notifications().isEmpty());

        controller.pause();
        servicesRun();
        // The network goes away while the app is paused; the reminder must wait for it to return.
        Phone.network("none");
        servicesRun();
        assertTrue("not without a network", notifications().isEmpty());
        Phone.network("wifi");
        servicesRun(() -> !notifications().isEmpty());
        Notification reminder = notifications().get(0);
        assertEquals("You have offline reports to submit.", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the reminder opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        store("offline.newReports.count", "0");
        Phone.network("wifi");
        servicesRun();
        assertTrue("not without reports", notifications().isEmpty());
    }

    @Test
    public void aNetworkChangeAndAnUpdateOfTheAppRestartTheReportDownloader() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A connectivity change broadcast must schedule the downloader alarm.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        WebPage.idleFor(50);
        assertDownloaderAlarm(shadowOf(alarms).getNextScheduledAlarm());
        // So must an update of the app's own package.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        WebPage.idleFor(50);
        assertDownloaderAlarm(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * The next alarm must start TMReportDownloaderService and repeat every 30 * 60 * 1000 =
     * 1,800,000 ms, that is every 30 minutes.
     */
    private static void assertDownloaderAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
        assertNotNull(alarm);
        assertEquals(TMReportDownloaderService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(30 * 60 * 1000, alarm.interval);
    }

    /** Runs the services the app started, and lets their worker threads run for 500 ms. */
    private static void servicesRun() throws Exception {
        servicesRun(null);
    }

    /** As above, but until what the services bring has come (at most 20 s). */
    private static void servicesRun(WebPage.Condition until) throws Exception {
        StringBuilder crashes = new StringBuilder();
        WebPage.idleUntil(() -> {
            // runStartedServices returns any crash text, which builds up over every polling round.
            crashes.append(Phone.runStartedServices());
            return until != null && until.holds();
        }, until == null ? 500 : 20000, until != null);
        // Any crash text collected fails the test and is shown in the failure.
        assertEquals("", crashes.toString());
    }

    /** What Android delivers when the user enters (or leaves) a report's proximity alert. */
    private void enter(int reportId, int channelId, boolean entering) {
        // Builds the intent Android sends for a proximity alert, with the report id, channel id
        // and entering flag. It then creates the service and starts it once with flags 0 and start
        // id 1.
        Robolectric.buildService(TMProximityAlertService.class, new Intent("com.solvelia.PROXIMITY_ALERT").setClass(app, TMProximityAlertService.class)
                .putExtra("id", reportId).putExtra("channel_id", channelId).putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering))
                .create().startCommand(0, 1);
    }

    /** The user taps the notification: it opens MainActivity, which is already running. */
    private void open(Notification notification) throws Exception {
        // Sends the notification's pending intent, as a tap would.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // newIntent delivers the intent to the running activity instead of starting a new one.
        controller.newIntent(started);
    }

    private List<Notification> notifications() {
        // All notifications currently posted, read from the shadow of the system
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void store(String key, String value) throws Exception {
        // Writes through the page's DataStore plugin, where the app's services read it; the value
        // must already be JSON text.
        page.exec("DataStore", "setItem", new JSONObject().put("key", key).put("value", value)).await();
    }
}
