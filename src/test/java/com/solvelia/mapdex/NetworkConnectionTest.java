/*
 * Checks how the app follows network and server reachability through the NetworkConnection plugin.
 * Two tests switch the emulated network with Phone.network and observe isOnline, isWifiMode, the
 * offline bar and a zoom cap on the main map. The two server tests point App setup at either a
 * stub AppServer or a closed local port. They then report server connectivity as lost and check
 * whether probing brings the app back online and sends ServerConnectivityDidChange. In both, App
 * setup comes before NetworkConnection setup.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;

import appserver.AppServer;

/** networkconnection.setup and serverConnectivityDidChange. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {

    @Test
    public void theAppFollowsConnectivityChangesWithItsZoomCapAndOfflineBar() throws Exception {
        WebPage page = WebPage.open();
        page.exec("MainMap", "show", null).await();
        assertEquals("OK", page.exec("NetworkConnection", "setup", null).status());
        assertTrue(page.activity.isOnline());

        // With no network the map's zoom is capped: a request for 18 yields 15.
        Phone.network("none");
        WebPage.idleUntil(() -> !page.activity.isOnline(), 5000);
        WebPage.idleUntil(() -> page.activity.findViewById(R.id.offlinebar).getVisibility() == View.VISIBLE, 5000);
        assertEquals(15, zoomAfterAskingFor(page, 18), 0);

        Phone.network("wifi");
        WebPage.idleUntil(() -> page.activity.isOnline() && page.activity.isWifiMode(), 5000);
        WebPage.idleUntil(() -> page.activity.findViewById(R.id.offlinebar).getVisibility() == View.GONE, 5000);
        // Back on wifi the cap is lifted, and the requested 18 is kept.
        assertEquals(18, zoomAfterAskingFor(page, 18), 0);
    }

    @Test
    public void serverConnectivityLostIsProbedUntilTheServerAnswers() throws Exception {
        // A stub server that answers from the given JSON data file.
        AppServer server = AppServer.start(new File("stubs/appserver/data.json"));
        WebPage page = WebPage.open();
        page.exec("App", "setup", new JSONObject().put("servers", new JSONArray().put(server.getBaseUrl())).put("brand", "b").put("appId", "a")).await();
        // Listening starts after App setup, so the events list begins with this subscription's own
        // first result.
        WebPage.Call events = page.listen();
        page.exec("NetworkConnection", "setup", null).await();

        assertEquals("OK", page.exec("NetworkConnection", "serverConnectivityDidChange", false).status());
        // Waits for a second result, the event sent once the stub answers a probe.
        WebPage.idleUntil(() -> events.results.size() == 2, 5000);
        assertEquals("{\"target\":\"NetworkConnection\",\"name\":\"ServerConnectivityDidChange\",\"data\":true}", events.results.get(1).getMessage());
        assertTrue(page.activity.isOnline());
        // Stopping the server frees its port for later tests.
        server.stop();
    }

    @Test
    public void anUnreachableServerKeepsTheAppOfflineUntilThePageSaysOtherwise() throws Exception {
        int closedPort;
        // Opening and closing a socket on port 0 yields a free port that nothing listens on, so
        // every probe to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Built through a controller so that the activity can be destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebPage page = new WebPage(controller.get());
        page.exec("App", "setup", new JSONObject().put("servers", new JSONArray().put("http://127.0.0.1:" + closedPort)).put("brand", "b").put("appId", "a")).await();
        WebPage.Call events = page.listen();
        page.exec("NetworkConnection", "setup", null).await();

        assertEquals("OK", page.exec("NetworkConnection", "serverConnectivityDidChange", false).status());
        // A full second gives the probes time to fail; the app must stay offline, with no event
        // beyond the first result.
        WebPage.idleFor(1000);
        assertFalse(page.activity.isOnline());
        assertEquals(1, events.results.size());

        // The page can also declare the server reachable outright, which sets the app online at
        // once.
        assertEquals("OK", page.exec("NetworkConnection", "serverConnectivityDidChange", true).status());
        assertTrue(page.activity.isOnline());
        // A null argument is rejected with ERROR.
        assertEquals("ERROR", page.exec("NetworkConnection", "serverConnectivityDidChange", null).status());

        // polling when the activity goes: the polling stops with it
        page.exec("NetworkConnection", "serverConnectivityDidChange", false).await();
        controller.pause().stop().destroy();
        // Reads the private serverConnectivityChecker executor by reflection; destroying the
        // activity must have shut it down.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(page.activity, "serverConnectivityChecker")).isShutdown());
    }

    @Test
    public void aPhoneWithoutWifiGoesByItsMobileNetwork() throws Exception {
        WebPage page = WebPage.open();
        Phone.network("mobile");
        // Removes the wifi network info, so only the mobile connection is left.
        shadowOf((ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("OK", page.exec("NetworkConnection", "setup", null).status());
        assertTrue(page.activity.isOnline());
        assertFalse(page.activity.isWifiMode());
    }

    /** Asks the main map for a zoom and returns the one it took. */
    private static double zoomAfterAskingFor(WebPage page, double zoom) throws Exception {
        // The cap is read back from the live MapboxMap rather than from the request.
        MapboxMap map = page.activity.getMapmanager().getMapBoxMap();
        // Camera moves must run on the UI thread; only the zoom is set.
        page.activity.runOnUiThread(() -> map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().zoom(zoom).build())));
        // A 50 ms idle lets the move and any cap apply before the zoom is read.
        WebPage.idleFor(50);
        return map.getCameraPosition().zoom;
    }
}
