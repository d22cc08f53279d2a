/*
 * Each test builds a fresh MainActivity, wraps it in a WebPage and listens for events, then drives
 * location setup through Robolectric shadows and Phone helpers. The tests cover the permission
 * outcomes (granted, refused with and without an explanation, interrupted), fixes sent as Update
 * events, a destroyed screen losing its fixes, and the legacy checkService/checkAgain pair that
 * reports location services and opens their settings.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** location.setup with its permission flow, Location.Update, and the legacy location check. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final JSONObject SETUP = setup();
    private ActivityController<MainActivity> controller;
    private WebPage page;
    private WebPage.Call events;

    @Before
    public void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        page = new WebPage(controller.get());
        events = page.listen();
    }

    @Test
    public void setupAsksForPermissionAndEachFixIsSentOnceItIsGranted() throws Exception {
        // Without the permission, setup reports PermissionChange false and asks for fine location.
        assertEquals("OK", page.exec("Location", "setup", SETUP).status());
        assertTrue(events.messages().contains("{\"target\":\"Location\",\"name\":\"PermissionChange\",\"data\":false}"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);

        Phone.answerLocationPermission(page.activity, true);
        assertTrue(events.messages().contains("{\"target\":\"Location\",\"name\":\"PermissionChange\",\"data\":true}"));
        Phone.fix(52.37, 4.89);
        // Gives the fix 50 ms to reach the page as an Update event.
        WebPage.idleFor(50);
        assertTrue(events.messages().contains("{\"target\":\"Location\",\"name\":\"Update\",\"data\":{\"latitude\":52.37,\"longitude\":4.89}}"));

        // with permission, setup sends the last fix straight away
        WebPage.idleFor(100);
        // Marks where the earlier events end, so only what this second setup sends is compared.
        int seen = events.messages().length();
        page.exec("Location", "setup", SETUP).await();
        // The comparison is exact, so no other events may come between or after these two.
        assertEquals("{\"target\":\"Location\",\"name\":\"PermissionChange\",\"data\":true}\n"
                + "{\"target\":\"Location\",\"name\":\"Update\",\"data\":{\"latitude\":52.37,\"longitude\":4.89}}\n", events.messages().substring(seen));
        assertEquals("ERROR", page.exec("Location", "setup", new JSONObject()).status());
    }

    @Test
    public void aRefusalIsAskedAgainAndARefusalAfterTheExplanationEndsTheApp() throws Exception {
        // With a rationale requested, setup first shows the explanation dialog and asks only after
        // its positive button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        page.exec("Location", "setup", SETUP).await();
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.activity.getString(R.string.location_dialog_title), shadowOf(explanation).getTitle().toString());
        Phone.press(explanation, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(page.activity).getLastRequestedPermission().requestCode);

        // A refusal after the explanation shows the fail dialog, and its positive button finishes
        // the activity.
        Phone.answerLocationPermission(page.activity, false);
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.activity.getString(R.string.location_permission_fail_dialogue_title), shadowOf(fail).getTitle().toString());
        Phone.press(fail, AlertDialog.BUTTON_POSITIVE);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void aPlainRefusalAsksAgain() throws Exception {
        page.exec("Location", "setup", SETUP).await();
        Thread.sleep(600); // a refusal within 500 ms of asking counts as one after the explanation
        Object asked = shadowOf(page.activity).getLastRequestedPermission();
        Phone.answerLocationPermission(page.activity, false);
        // A different request object means the permission was asked for again.
        assertNotSame(asked, shadowOf(page.activity).getLastRequestedPermission());
        assertEquals(0, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        // No dialog may appear for a plain refusal.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anInterruptedRequestIsCancelledAndTheNextSetupAsksAgain() throws Exception {
        page.exec("Location", "setup", SETUP).await();
        Object asked = shadowOf(page.activity).getLastRequestedPermission();
        // an interrupted request: Android hands back empty arrays
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The cancelled request must not block a new one: the next setup answers OK and asks
        // again.
        assertEquals("OK", page.exec("Location", "setup", SETUP).status());
        assertNotSame(asked, shadowOf(page.activity).getLastRequestedPermission());
    }

    @Test
    public void aScreenThatIsGoneGetsNoMoreFixes() throws Exception {
        // Granted up front, so setup starts updates without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.exec("Location", "setup", SETUP).await();
        // After the first screen is destroyed, a second page runs setup. The first page's listener
        // must then see no Update for a new fix.
        controller.pause().stop().destroy();
        WebPage.open().exec("Location", "setup", SETUP).await();
        int seen = events.messages().length();
        Phone.fix(52.37, 4.89);
        WebPage.idleFor(50);
        assertFalse(events.messages().substring(seen), events.messages().substring(seen).contains("\"name\":\"Update\""));
    }

    @Test
    public void theLegacyCheckReportsLocationServicesAndLeadsToTheirSettings() throws Exception {
        // checkAgain before any checkService has no call to answer.
        WebPage.Call early = page.call("checkAgain", new JSONArray());
        WebPage.idleFor(100);
        assertTrue(early.results.isEmpty());

        // The four strings are the title, message and two button labels. The call answers "true"
        // while location services are on.
        WebPage.Call check = page.call("checkService", new JSONArray().put("Location off").put("Turn it on?").put("Settings").put("Later"));
        assertEquals("true", check.await().getMessage());
        Phone.locationServices(false);
        // The call stays open, so turning location services off sends a second answer, "false".
        WebPage.idleUntil(() -> check.results.size() == 2, 5000);
        assertEquals("false", check.results.get(1).getMessage());

        // With services off, checkAgain shows the dialog with the given message. Its positive
        // button opens the location source settings.
        page.call("checkAgain", new JSONArray());
        WebPage.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn it on?", shadowOf(dialog).getMessage().toString());
        Phone.press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        Phone.locationServices(true);
        page.call("checkAgain", new JSONArray());
        // Once services are back on, checkAgain sends a third answer, "true", and the callback is
        // still kept open.
        WebPage.idleUntil(() -> check.results.size() == 3, 5000);
        assertEquals("true", check.results.get(2).getMessage());
        assertTrue(check.results.get(2).getKeepCallback());
    }

    /**
     * Used in a static field initializer, which cannot throw the checked JSONException, so any
     * failure becomes an AssertionError.
     */
    private static JSONObject setup() {
        try {
            return new JSONObject().put("defaultLocation", new JSONObject().put("latitude", 52.37).put("longitude", 4.89));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
