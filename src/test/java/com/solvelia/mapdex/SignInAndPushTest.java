/*
 * Robolectric tests that drive the app's Cordova plugin through WebPage the way the web page
 * would, covering Login signIn and signOut and the Push actions. Each test opens its own
 * MainActivity. It then checks the plugin's answers against what the app keeps: the current
 * UserInfo, the alarm scheduled on sign-in, and the launch data taken from the intents that start
 * or reach the activity. status() waits for a call's first PluginResult and names its status,
 * while await().getMessage() gives that result's JSON text.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.provider.FirebaseInitProvider;
import com.solvelia.android.library.info.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** login.signIn / signOut and the push actions. */
@RunWith(RobolectricTestRunner.class)
public class SignInAndPushTest {
    /**
     * A full user record; the second test shows that Identifier and AuthToken alone are refused.
     */
    private static final String USER = "{\"Identifier\":\"u1\",\"FirstName\":\"Ann\",\"LastName\":\"Lee\",\"Email\":\"ann@example.com\","
            + "\"Uuid\":\"uuid-1\",\"AuthToken\":\"tok\",\"ClientID\":\"inst-1\"}";

    @Test
    public void signInKeepsTheUserAndStartsTheReportDownloaderAndSignOutForgetsThem() throws Exception {
        WebPage page = WebPage.open();
        assertEquals("OK", page.exec("Login", "signIn", new JSONObject(USER)).status());
        // The stored current user carries the AuthToken and ClientID taken from the JSON passed to
        // signIn.
        assertEquals("tok", UserInfo.getCurrentUserInfo(page.activity).getAuthToken());
        assertEquals("inst-1", UserInfo.getCurrentUserInfo(page.activity).getClientID());
        // Signing in must have scheduled an alarm whose PendingIntent starts
        // TMReportDownloaderService; the shadow keeps the intent it was built from.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) page.activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(TMReportDownloaderService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Passing null sends only [target, action], with no third argument.
        assertEquals("OK", page.exec("Login", "signOut", null).status());
        assertFalse(UserInfo.isLoggedIn(page.activity));
        // After signOut the stored user is gone from the DataStore as well, so reading
        // "userInfo.current" gives ERROR.
        assertEquals("ERROR", page.exec("DataStore", "getItem", new JSONObject().put("key", "userInfo.current")).status());
    }

    @Test
    public void signInWithoutTheUsersDetailsFails() throws Exception {
        WebPage page = WebPage.open();
        // Only Identifier and AuthToken are given, so signIn answers ERROR and nobody is logged
        // in.
        assertEquals("ERROR", page.exec("Login", "signIn", new JSONObject().put("Identifier", "u1").put("AuthToken", "tok")).status());
        assertFalse(UserInfo.isLoggedIn(page.activity));
    }

    @Test
    public void pushSetupAnswersOkAndSendsNoTokenWhileFirebaseHoldsNone() throws Exception {
        // Registers FirebaseInitProvider under this authority, which initialises Firebase before
        // the activity starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.solvelia.mapdex.firebaseinitprovider");
        WebPage page = WebPage.open();
        // listen() already waits for Event.setup's first result, so events.results holds one entry
        // at this point.
        WebPage.Call events = page.listen();
        assertEquals("OK", page.exec("Push", "setup", null).status());
        // This gives Push.setup time to send any token event on the events call.
        WebPage.idleFor(300);
        // Still one result means no token event arrived.
        assertEquals(1, events.results.size());
    }

    @Test
    public void launchNotificationGivesTheReportThatOpenedTheAppOnce() throws Exception {
        // The extras make this look like a launch from a notification, with the report's JSON in
        // tms_data_extra.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ca_launch_cause", 1).putExtra("tms_data_extra", "{\"type\":\"report\",\"report_id\":\"42\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromNotification).setup();
        WebPage page = new WebPage(controller.get());
        // The first request returns the notification's payload as it was sent.
        assertEquals("{\"type\":\"report\",\"report_id\":\"42\"}", page.exec("Push", "getLaunchNotification", null).await().getMessage());
        // The same launch is not given twice: the second request answers with the JSON string
        // "OK".
        assertEquals("\"OK\"", page.exec("Push", "getLaunchNotification", null).await().getMessage());

        // A view link is read as a report too, with report_id taken from the URL's last path
        // segment (43).
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/reports/43")));
        assertEquals("{\"type\":\"report\",\"report_id\":\"43\"}", page.exec("Push", "getLaunchNotification", null).await().getMessage());
        controller.newIntent(new Intent().putExtra("type", "report").putExtra("report_id", "44"));
        // The report from the intent delivered just before clearLaunchNotification is still
        // returned by the next request.
        assertEquals("OK", page.exec("Push", "clearLaunchNotification", null).status());
        assertEquals("{\"type\":\"report\",\"report_id\":\"44\"}", page.exec("Push", "getLaunchNotification", null).await().getMessage());
        controller.newIntent(new Intent().putExtra("ca_launch_cause", 1).putExtra("tms_data_extra", "{\"type\":\"news\"}"));
        // A payload of type news gives no launch data, and 44 was already returned once.
        assertEquals("\"OK\"", page.exec("Push", "getLaunchNotification", null).await().getMessage());
    }
}
