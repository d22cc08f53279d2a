/*
 * Checks the OfflineArea plugin. It covers the area list sent on setup, areas stored as Mapbox
 * offline regions with their DownloadProgress events, state lookups and removal, and downloads
 * that pause and resume with the network. It also covers the free disk size and the offline map
 * screen that borrows the page's WebView. open() sends App setup and only then starts listening.
 * regions() reads back the regions the SDK has stored, and progress() collects one area's progress
 * data. Progress states are compared as numbers: 1 after going offline, 3 once complete, and 5 for
 * an area too large.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.solvelia.android.library.offline.OfflineActivity;
import com.solvelia.android.library.offline.TMOfflineRegion;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offlinearea actions and the offline map screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAreaTest {
    private WebPage page;
    private WebPage.Call events;

    @Before
    public void open() throws Exception {
        page = WebPage.open();
        // the styles' URLs come with the app's set-up; without it both styles are streets
        page.exec("App", "setup", new JSONObject("{\"servers\":[\"http://127.0.0.1:1\"],\"brand\":\"b\",\"appId\":\"a\"}")).await();
        // Listening starts after setup, so index 0 holds this subscription's first result and
        // later events follow from index 1.
        events = page.listen();
    }

    @Test
    public void setupSaysWhichAreasAreReady() throws Exception {
        assertEquals("OK", page.exec("OfflineArea", "setup", null).status());
        // No area exists yet, so the list is empty.
        assertEquals("{\"target\":\"OfflineArea\",\"name\":\"AreasReady\",\"data\":[]}", events.results.get(1).getMessage());
    }

    @Test
    public void anAreaHasARegionForEachMapStyleAndReportsItsProgressToTheEnd() throws Exception {
        // Area 5 spans 52.35 to 52.40 north and 4.85 to 4.95 east.
        assertEquals("OK", page.exec("OfflineArea", "createArea", area(5, 52.35, 4.85, 52.40, 4.95)).status());
        // Two regions, one per map style, both tagged with the area's id.
        assertEquals(2, regions().size());
        for (OfflineRegion region : regions()) {
            assertEquals(5, TMOfflineRegion.getIdFromRegion(region));
        }
        WebPage.idleUntil(() -> events.messages().contains("\"state\":3"), 5000);
        // The extra 200 ms lets progress events still in flight after the completing one arrive.
        WebPage.idleFor(200);
        List<JSONObject> progress = progress(5);
        JSONObject last = progress.get(progress.size() - 1);
        assertEquals(3, last.getInt("state"));
        // In the final event, completed equals expected.
        assertEquals(last.getLong("expected"), last.getLong("completed"));
        // before the streets region reports, its size is guessed from the satellite one by their weights (5 to 95)
        long satellite = last.getLong("expected") / 2;
        // Worked example: a final expected of 2000 gives satellite 1000, and the first estimate is
        // 1000 + (long) (1000 * 5 / 95.0) = 1000 + 52 = 1052.
        assertEquals(satellite + (long) (satellite * 5 / 95.0), progress.get(0).getLong("expected"));
        assertEquals(2, progress.get(0).getInt("state"));
        // the area is complete only once both styles are
        for (JSONObject step : progress) {
            assertTrue(step.getInt("state") != 3 || step.getLong("completed") == step.getLong("expected"));
        }
        // getState answers with the state number as text.
        assertEquals("3", page.exec("OfflineArea", "getState", new JSONObject().put("id", 5).toString()).await().getMessage());
    }

    @Test
    public void onlyKnownAreasHaveAStateOrCanBeRemoved() throws Exception {
        // Area 6 does not exist yet, so both calls fail.
        assertEquals("ERROR", page.exec("OfflineArea", "getState", "{\"id\":6}").status());
        assertEquals("ERROR", page.exec("OfflineArea", "removeArea", 6).status());
        page.exec("OfflineArea", "createArea", area(6, 52.35, 4.85, 52.40, 4.95)).await();
        page.exec("OfflineArea", "createArea", area(7, 52.35, 4.85, 52.40, 4.95)).await();
        // Removing area 6 leaves area 7 with its two regions.
        assertEquals("OK", page.exec("OfflineArea", "removeArea", 6).status());
        assertEquals("ERROR", page.exec("OfflineArea", "getState", "{\"id\":6}").status());
        assertEquals(2, regions().size());
        assertEquals("OK", page.exec("OfflineArea", "clearAreas", null).status());
        // Clearing is asynchronous, so the test idles before listing regions.
        WebPage.idleFor(50);
        assertTrue(regions().isEmpty());
        // An area without a region is rejected.
        assertEquals("ERROR", page.exec("OfflineArea", "createArea", "{\"id\":8}").status());
        assertEquals("ERROR", page.exec("OfflineArea", "removeArea", null).status());
    }

    @Test
    public void anAreaTooLargeToDownloadFails() throws Exception {
        // One degree of latitude by two of longitude is too large, so the first progress event
        // already reports state 5.
        assertEquals("OK", page.exec("OfflineArea", "createArea", area(9, 52, 4, 53, 6)).status());
        assertEquals(5, progress(9).get(0).getInt("state"));
    }

    @Test
    public void downloadsPauseWhileOfflineAndResumeOnceOnline() throws Exception {
        // NetworkConnection setup lets the app follow the network changes below.
        page.exec("NetworkConnection", "setup", null).await();
        page.exec("OfflineArea", "createArea", area(5, 52.35, 4.85, 52.40, 4.95)).await();
        Phone.network("none");
        // Going offline pauses the download, which reports state 1.
        WebPage.idleUntil(() -> events.messages().contains("\"state\":1"), 5000);
        assertEquals("1", page.exec("OfflineArea", "getState", "{\"id\":5}").await().getMessage());

        Phone.network("wifi");
        WebPage.idleUntil(() -> events.messages().contains("\"state\":3"), 5000);
        WebPage.idleFor(200);
        // the area is made again once: a region for each style, and nothing failed
        assertEquals(2, regions().size());
        // Resuming must not go through a failed state.
        assertFalse(events.messages().contains("\"state\":5"));
        assertEquals("3", page.exec("OfflineArea", "getState", "{\"id\":5}").await().getMessage());
    }

    @Test
    public void freeDiskSizeIsThatOfTheDataPartitionAndTheMapCallsAnswer() throws Exception {
        Phone.disk();
        // The expected value is the free space of the data partition, read directly with StatFs.
        float free = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        // The answer is parsed as a float and must match exactly.
        assertEquals(free, Float.parseFloat(page.exec("OfflineArea", "getFreeDiskSize", null).await().getMessage()), 0);
        assertEquals("OK", page.exec("OfflineArea", "activateMap", null).status());
        assertEquals("OK", page.exec("OfflineArea", "deactivateMap", null).status());
    }

    @Test
    public void theOfflineMapScreenHoldsTheWebViewOverItsMapUntilHidden() throws Exception {
        // showMap starts an activity, but Robolectric does not launch it, so the test builds
        // OfflineActivity from the started intent.
        assertEquals("OK", page.exec("OfflineArea", "showMap", null).status());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<OfflineActivity> screen = Robolectric.buildActivity(OfflineActivity.class, started).setup();
        OfflineActivity offline = screen.get();
        // The screen keeps its running instance where getInstance returns it.
        assertSame(offline, OfflineActivity.getInstance());
        ViewGroup layout = (ViewGroup) page.activity.getWebView().getParent();
        // The WebView is moved into the offline layout, just below the style button, which is the
        // top child.
        assertSame(offline.findViewById(R.id.offline_style_button), layout.getChildAt(layout.getChildCount() - 1));
        assertSame(page.activity.getWebView(), layout.getChildAt(layout.getChildCount() - 2));

        offline.runOnUiThread(() -> offline.findViewById(R.id.offline_style_button).performClick());
        WebPage.idleFor(50);
        // One click selects the style button and reports the Satellite style to the page.
        assertTrue(offline.findViewById(R.id.offline_style_button).isSelected());
        assertTrue(events.messages().contains("{\"target\":\"OfflineArea\",\"name\":\"MapStyle\",\"data\":\"Satellite\"}"));

        // The offline map view sits third from the top, under the WebView.
        MapView map = (MapView) layout.getChildAt(layout.getChildCount() - 3);
        // Moving the camera to 52.37, 4.89 at zoom 12 must produce a RegionDidChange event.
        map.getMapAsync(mapboxMap -> mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(52.37, 4.89)).zoom(12).build())));
        WebPage.idleFor(50);
        assertTrue(events.messages().contains("{\"target\":\"OfflineArea\",\"name\":\"RegionDidChange\"}"));
        assertEquals("{\"latitude\":52.37,\"longitude\":4.89}", page.exec("OfflineArea", "getCenter", null).await().getMessage());
        JSONObject region = new JSONObject(page.exec("OfflineArea", "getRegion", null).await().getMessage());
        // The visible region's corners must straddle the centre's latitude.
        assertTrue(region.getJSONObject("sw").getDouble("latitude") < 52.37 && 52.37 < region.getJSONObject("ne").getDouble("latitude"));

        assertEquals("OK", page.exec("OfflineArea", "hideMap", null).status());
        // hideMap returns the WebView to the main view and finishes the offline screen.
        assertSame(page.activity.findViewById(R.id.mainview), page.activity.getWebView().getParent());
        assertTrue(offline.isFinishing());
        screen.pause().stop().destroy();
        // Once the screen is destroyed, region queries fail.
        assertEquals("ERROR", page.exec("OfflineArea", "getRegion", null).status());
    }

    private List<OfflineRegion> regions() throws Exception {
        List<OfflineRegion> regions = new ArrayList<>();
        // The list fills only when the callback runs; errors are ignored, which leaves it empty.
        OfflineManager.getInstance(page.activity).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                regions.addAll(Arrays.asList(offlineRegions));
            }

            @Override
            public void onError(String error) {
            }
        });
        // A 20 ms idle gives the asynchronous listing time to call back before the list is
        // returned.
        WebPage.idleFor(20);
        return regions;
    }

    /** The DownloadProgress data sent so far for an area. */
    private List<JSONObject> progress(long id) throws Exception {
        List<JSONObject> progress = new ArrayList<>();
        // Starts at index 1, skipping the subscription's first result.
        for (int i = 1; i < events.results.size(); i++) {
            JSONObject event = new JSONObject(events.results.get(i).getMessage());
            // Keeps only DownloadProgress events for this area's id.
            if (event.getString("name").equals("DownloadProgress") && event.getJSONObject("data").getLong("id") == id) {
                progress.add(event.getJSONObject("data"));
            }
        }
        return progress;
    }

    /** createArea's argument, a JSON text as the web page sends it. */
    private static String area(long id, double south, double west, double north, double east) throws Exception {
        // Builds the corners as ne (north, east) and sw (south, west) points, each with a latitude
        // and a longitude.
        return new JSONObject().put("id", id).put("region", new JSONObject()
                .put("ne", new JSONObject().put("latitude", north).put("longitude", east))
                .put("sw", new JSONObject().put("latitude", south).put("longitude", west))).toString();
    }
}
