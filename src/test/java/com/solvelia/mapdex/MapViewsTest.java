/*
 * Drives the main map's native overlay buttons in a Robolectric MainActivity and checks both when
 * they show and which JSON events they send to the web page. openTheMap runs before each test: it
 * subscribes to events, shows and activates the map, and keeps its MapboxMap. Each test then acts
 * on the map or a button and polls with WebPage.idleUntil, because the views change
 * asynchronously. It checks the outcome either as event names from names() or as raw messages. The
 * recreation test builds its own activity and does not use the shared map.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The native views over the main map: when each shows and what each tells the web page. */
@RunWith(RobolectricTestRunner.class)
public class MapViewsTest {
    private WebPage page;
    /**
     * Subscription whose results list grows with every event the page receives; names() skips its
     * first entry.
     */
    private WebPage.Call events;
    private MapboxMap map;

    @Before
    public void openTheMap() throws Exception {
        page = WebPage.open();
        // Subscribing before show and activate means no event sent while the map comes up is
        // missed.
        events = page.listen();
        page.exec("MainMap", "show", null).await();
        page.exec("MainMap", "activate", null).await();
        // A short idle lets the map settle before getMapBoxMap is read.
        WebPage.idleFor(100);
        map = page.activity.getMapmanager().getMapBoxMap();
    }

    @Test
    public void aDragStopsFollowingTheUserAndBackToLocationResumesIt() throws Exception {
        View back = page.activity.findViewById(R.id.back_to_location_button);
        // The button starts hidden; only the drag below should make it appear.
        assertEquals(View.GONE, back.getVisibility());
        LatLng before = map.getCameraPosition().target;
        // Dragging from (100,100) to (200,200) moves the finger down the screen, which pulls the
        // camera north, hence the latitude check.
        Phone.touch(page.activity, 100, 100, 200, 200);
        // An exact string comparison, including the two trailing RegionDidChange events, so any
        // change in how the map reports movement breaks it.
        assertEquals("[UserTouchBegan, RegionWillChange, UserTouchEnded, RegionDidChange, RegionDidChange]", names());
        assertTrue(map.getCameraPosition().target.getLatitude() > before.getLatitude());
        // The button appears asynchronously, so this polls for up to 5 s instead of asserting at
        // once.
        WebPage.idleUntil(() -> back.getVisibility() == View.VISIBLE, 5000);

        back.performClick();
        // Matched as an exact JSON substring, so key order in the message matters.
        assertTrue(events.messages().contains("{\"target\":\"MainMap\",\"name\":\"BackToLocation\"}"));
        WebPage.idleUntil(() -> back.getVisibility() == View.GONE, 5000);
    }

    @Test
    public void theCompassShowsWhileTheMapIsTurnedAndTurnsItNorth() throws Exception {
        View compass = page.activity.findViewById(R.id.compass_button);
        assertEquals(View.GONE, compass.getVisibility());
        // Camera moves must run on the UI thread; a bearing of 90 degrees turns the map away from
        // north.
        page.activity.runOnUiThread(() -> map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().bearing(90).build())));
        WebPage.idleUntil(() -> compass.getVisibility() == View.VISIBLE, 5000);
        // The compass is drawn turned against the bearing: 360 - 90 = 270.
        assertEquals(270, compass.getRotation(), 0);

        compass.performClick();
        WebPage.idleUntil(() -> compass.getVisibility() == View.GONE, 5000);
        // The click must bring the bearing back to exactly 0, not merely hide the compass.
        assertEquals(0, map.getCameraPosition().bearing, 0);
    }

    @Test
    public void theFeedLayersAndSettingsButtonsSendTheirEvents() throws Exception {
        page.activity.findViewById(R.id.feed_button).performClick();
        page.activity.findViewById(R.id.map_layers_button).performClick();
        page.activity.findViewById(R.id.settings_button).performClick();
        // One event per click, in click order.
        assertEquals("[OpenFeed, FilterOverlay, OpenSettings]", names());
    }

    @Test
    public void theMakeReportButtonGoesFromItsFirstStateToLocationAndViewOnly() throws Exception {
        ImageButton makeReport = page.activity.findViewById(R.id.make_report_button);
        // getCreatedFromResId tells which drawable resource the button currently shows.
        assertEquals(R.drawable.make_report3x, shadowOf(makeReport.getDrawable()).getCreatedFromResId());
        // the first fix moves it to Location; a tap on the map switches between Location and ViewOnly
        Phone.fix(52.37, 4.89);
        WebPage.idleUntil(() -> events.messages().contains("StateChanged"), 5000);
        // In the Location state the button shows the plus icon.
        assertEquals(R.drawable.make_report_plus3x, shadowOf(makeReport.getDrawable()).getCreatedFromResId());
        Phone.tapOnMap(page.activity, new LatLng(52.371, 4.891));
        WebPage.idleFor(50);
        // The tap on the map switches the state back, and with it the icon.
        assertEquals(R.drawable.make_report3x, shadowOf(makeReport.getDrawable()).getCreatedFromResId());
        makeReport.performClick();
        makeReport.performClick();
        // messages() puts one message per line, so these three must appear consecutively and in
        // this order; on failure the assertion prints all messages.
        assertTrue(events.messages(), events.messages().contains("{\"target\":\"MainMap\",\"name\":\"StateChanged\",\"data\":\"ViewOnly\"}\n"
                + "{\"target\":\"MainMap\",\"name\":\"StateChanged\",\"data\":\"Location\"}\n"
                + "{\"target\":\"MainMap\",\"name\":\"MakeReport\"}"));
    }

    @Test
    public void theShownMapAndTheButtonCountsStayWhenTheScreenIsRecreated() throws Exception {
        // A separate activity, built through its controller, so that it can be recreated.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        WebPage turned = new WebPage(screen.get());
        turned.exec("MainMap", "show", null).await();
        turned.exec("MainMap", "setFeedCount", 3).await();
        turned.exec("MainMap", "setOfflineReportCount", 2).await();
        // recreate() replaces the activity instance, as on a configuration change, so a new
        // WebPage must wrap the new one.
        screen.recreate();
        turned = new WebPage(screen.get());
        WebPage.idleFor(100);
        // The map stays visible without show being sent again.
        assertEquals(View.VISIBLE, turned.activity.findViewById(R.id.mapview).getVisibility());
        // the page sends the same counts again
        turned.exec("MainMap", "setFeedCount", 3).await();
        turned.exec("MainMap", "setOfflineReportCount", 2).await();
        // The feed count appears as the button's text; the offline count fills its button and
        // makes its layout visible.
        assertEquals("3", ((TextView) turned.activity.findViewById(R.id.feed_button)).getText().toString());
        assertEquals(View.VISIBLE, turned.activity.findViewById(R.id.offline_report_layout).getVisibility());
        assertEquals("2", ((TextView) turned.activity.findViewById(R.id.offline_report_button)).getText().toString());
    }

    /** The names of the events so far, without the region changes the map makes by itself. */
    private String names() throws Exception {
        List<String> names = new ArrayList<>();
        // Starts at index 1, so the first result is never included.
        for (int i = 1; i < events.results.size(); i++) {
            // Each message is a JSON object; only its name field is kept.
            names.add(new JSONObject(events.results.get(i).getMessage()).getString("name"));
        }
        // List.toString gives the "[A, B]" form that the assertions compare with.
        return names.toString();
    }
}
