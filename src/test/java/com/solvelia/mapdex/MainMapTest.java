/*
 * Before each test a fresh page is opened, events are collected, the main map is shown, and its
 * MapboxMap is taken from the map manager. Each test then drives one group of MainMap actions
 * through exec and checks the result in the views, on the map's camera, or in the annotations
 * listed by annotations(). That helper matches the exact class, so MarkerView, Marker and Polygon
 * are counted separately. report() and area() build the JSON that addMarker and addAlertAreas
 * expect, and several tests also check that a bad argument answers ERROR.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.annotations.Report;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** The mainmap actions. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {
    private WebPage page;
    private WebPage.Call events;
    private MapboxMap map;

    @Before
    public void openTheMap() throws Exception {
        Report.reset(); // reports are kept process-wide, and each test has a new activity
        page = WebPage.open();
        events = page.listen();
        // Every test starts with the map shown. The 100 ms idle lets it become ready before its
        // MapboxMap is read.
        assertEquals("OK", page.exec("MainMap", "show", null).status());
        WebPage.idleFor(100);
        map = page.activity.getMapmanager().getMapBoxMap();
    }

    @Test
    public void showAndHideTheMapWithItsButtons() throws Exception {
        // Showing the map makes both the map view and the settings button visible, and hiding the
        // map sets both to GONE.
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.mapview).getVisibility());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.settings_button).getVisibility());
        assertEquals("OK", page.exec("MainMap", "hide", null).status());
        WebPage.idleFor(50);
        assertEquals(View.GONE, page.activity.findViewById(R.id.mapview).getVisibility());
        assertEquals(View.GONE, page.activity.findViewById(R.id.settings_button).getVisibility());
    }

    @Test
    public void activateLetsTouchesThroughThePageToTheMapAndDeactivateStopsThem() throws Exception {
        assertEquals("OK", page.exec("MainMap", "activate", null).status());
        // Activating the map turns the web view inactive, so a tap passes through the page to the
        // map.
        assertFalse(page.activity.getWebView().isActive());
        Phone.tapOnMap(page.activity, map.getCameraPosition().target);
        assertTrue(events.messages().contains("UserTouchBegan"));
        assertTrue(events.messages().contains("UserTouchEnded"));
        assertEquals("OK", page.exec("MainMap", "deactivate", null).status());
        assertTrue(page.activity.getWebView().isActive());
    }

    @Test
    public void aTappedMarkerIsFocusedWithAWiggleAndUnfocusedWhenTheMapIsActivated() throws Exception {
        page.exec("MainMap", "activate", null).await();
        LatLng center = map.getCameraPosition().target;
        // report(7, …) has the title "Report 7" and subtitle 7, which the MarkerTapped event
        // repeats as strings.
        assertEquals("OK", page.exec("MainMap", "addMarker", new JSONArray().put(report(7, center, "normal", null))).status());
        WebPage.idleFor(100);
        Phone.tapOnMap(page.activity, center);
        assertTrue(events.messages().contains("{\"target\":\"MainMap\",\"name\":\"MarkerTapped\",\"data\":{\"title\":\"Report 7\",\"subtitle\":\"7\"}}"));
        // focused: tilted and turned towards the marker, which wiggles as a MarkerView meanwhile
        assertEquals(60, map.getCameraPosition().tilt, 0);
        assertEquals(30, map.getCameraPosition().bearing, 0);
        // The wiggle is drawn as a single MarkerView, which is removed again once focusing has
        // finished.
        assertEquals(1, annotations(MarkerView.class).size());

        WebPage.idleUntil(() -> events.messages().contains("MarkerFocused"), 5000);
        WebPage.idleUntil(() -> annotations(MarkerView.class).isEmpty(), 5000);
        // a second marker, at the top edge of the tilted map (online: no offline bar over it), is focused too
        page.exec("NetworkConnection", "setup", null).await();
        WebPage.idleUntil(() -> page.activity.findViewById(R.id.offlinebar).getVisibility() == View.GONE, 5000);
        // Converts the top-centre screen point of the map view into a map coordinate, so the
        // second marker sits at the map's top edge.
        LatLng top = map.getProjection().fromScreenLocation(new PointF(page.activity.findViewById(R.id.mapview).getWidth() / 2f, 0));
        page.exec("MainMap", "addMarker", new JSONArray().put(report(8, top, "normal", null))).await();
        WebPage.idleFor(100);
        Phone.tapOnMap(page.activity, top);
        // Three parts after splitting means two MarkerFocused events, one for each marker.
        WebPage.idleUntil(() -> events.messages().split("MarkerFocused").length == 3, 5000);
        assertEquals(30, map.getCameraPosition().bearing, 0);
        WebPage.idleUntil(() -> annotations(MarkerView.class).isEmpty(), 5000);
        // unfocused, the map is back where it was before the first focus
        page.exec("MainMap", "activate", null).await();
        WebPage.idleUntil(() -> events.messages().contains("MarkerUnfocused"), 5000);
        assertEquals(0, map.getCameraPosition().bearing, 0);
        // Unfocusing restores the bearing of 0 and the centre from before the first focus.
        assertEquals(center, map.getCameraPosition().target);
    }

    @Test
    public void markersTakeTheirPinAreLoudUpdatedInPlaceAndRemoved() throws Exception {
        AppServer server = AppServer.start(new File("stubs/appserver/data.json"));
        LatLng center = map.getCameraPosition().target;
        // Sends a normal report with a pin URL, a loud one, and an invisible one. Only two markers
        // appear, because the invisible report is not drawn.
        page.exec("MainMap", "addMarker", new JSONArray().put(report(7, center, "normal", server.getBaseUrl() + "/pins/E53935.png"))
                .put(report(8, center, "loud", null)).put(report(9, center, "invisible", null))).await();
        WebPage.idleFor(100);
        List<Marker> markers = annotations(Marker.class);
        assertEquals(2, markers.size());
        Marker normal = markers.get(0);
        Marker loud = markers.get(1);
        // the loud overlay sits on top of the default pin
        assertTrue(loud.getIcon().getBitmap().getHeight() > normal.getIcon().getBitmap().getHeight());
        Icon defaultPin = normal.getIcon();
        // The default icon is replaced only after the pin has been downloaded from the server, so
        // the check compares object identity.
        WebPage.idleUntil(() -> normal.getIcon() != defaultPin, 5000);
        assertTrue(server.getRequests().contains("GET /pins/E53935.png"));

        LatLng moved = new LatLng(center.getLatitude() + 0.001, center.getLongitude());
        // Sending subtitle 7 again at a new spot moves the existing Marker object instead of
        // adding one, and the marker count stays 2.
        page.exec("MainMap", "addMarker", new JSONArray().put(report(7, moved, "normal", null))).await();
        WebPage.idleFor(50);
        assertEquals(moved, normal.getPosition());
        assertEquals(2, annotations(Marker.class).size());

        assertEquals("OK", page.exec("MainMap", "removeMarker", new JSONArray().put(new JSONObject().put("subtitle", 7)).put(new JSONObject().put("subtitle", 70))).status());
        WebPage.idleFor(50);
        assertEquals(1, annotations(Marker.class).size());
        assertSame(loud, annotations(Marker.class).get(0));
        assertEquals("ERROR", page.exec("MainMap", "removeMarker", new JSONArray().put(new JSONObject())).status());
        server.stop();
    }

    @Test
    public void downloadPinsFetchesEachPin() throws Exception {
        AppServer server = AppServer.start(new File("stubs/appserver/data.json"));
        // Takes an array of URLs and requests each one. A null argument answers ERROR.
        assertEquals("OK", page.exec("MainMap", "downloadPins", new JSONArray().put(server.getBaseUrl() + "/pins/43A047.png")).status());
        WebPage.idleUntil(() -> server.getRequests().contains("GET /pins/43A047.png"), 5000);
        assertEquals("ERROR", page.exec("MainMap", "downloadPins", null).status());
        server.stop();
    }

    @Test
    public void alertAreasAreDrawnAndReplacedByTheirId() throws Exception {
        // WKT lists points as longitude then latitude, so "4.88 52.36" becomes LatLng(52.36,
        // 4.88).
        assertEquals("OK", page.exec("MainMap", "addAlertAreas", new JSONArray().put(area(9, "POLYGON((4.88 52.36,4.89 52.36,4.89 52.37,4.88 52.36))"))).status());
        WebPage.idleFor(50);
        assertEquals(1, annotations(Polygon.class).size());
        assertEquals(new LatLng(52.36, 4.88), annotations(Polygon.class).get(0).getPoints().get(0));

        // Id 9 again replaces the first polygon. The LINESTRING adds no polygon, so the count
        // stays 1.
        page.exec("MainMap", "addAlertAreas", new JSONArray().put(area(9, "POLYGON((5 50,6 50,6 51,5 50))")).put(area(10, "LINESTRING(5 50,6 51)"))).await();
        WebPage.idleFor(50);
        assertEquals(1, annotations(Polygon.class).size());
        assertEquals(new LatLng(50, 5), annotations(Polygon.class).get(0).getPoints().get(0));
        // An area without geom answers ERROR.
        assertEquals("ERROR", page.exec("MainMap", "addAlertAreas", new JSONArray().put(new JSONObject().put("id", 11))).status());
    }

    @Test
    public void moveToChangesTheCenterAndRegion() throws Exception {
        // getCenter answers with the moved centre. getRegion answers with sw and ne corners that
        // enclose it, and the move also sends RegionDidChange. A moveTo without a longitude
        // answers ERROR.
        assertEquals("OK", page.exec("MainMap", "moveTo", new JSONObject().put("latitude", 52.37).put("longitude", 4.89)).status());
        WebPage.idleFor(50);
        assertEquals("{\"latitude\":52.37,\"longitude\":4.89}", page.exec("MainMap", "getCenter", null).await().getMessage());
        JSONObject region = new JSONObject(page.exec("MainMap", "getRegion", null).await().getMessage());
        assertTrue(region.getJSONObject("sw").getDouble("latitude") < 52.37 && 52.37 < region.getJSONObject("ne").getDouble("latitude"));
        assertTrue(region.getJSONObject("sw").getDouble("longitude") < 4.89 && 4.89 < region.getJSONObject("ne").getDouble("longitude"));
        assertTrue(events.messages().contains("RegionDidChange"));
        assertEquals("ERROR", page.exec("MainMap", "moveTo", new JSONObject().put("latitude", 52.37)).status());
    }

    @Test
    public void feedAndOfflineReportCountsShowOnTheirButtons() throws Exception {
        Button feed = page.activity.findViewById(R.id.feed_button);
        // A count of 0 clears the button text, and a non-number such as "many" answers ERROR.
        assertEquals("OK", page.exec("MainMap", "setFeedCount", 3).status());
        assertEquals("3", feed.getText().toString());
        assertEquals("OK", page.exec("MainMap", "setFeedCount", 0).status());
        assertEquals("", feed.getText().toString());

        // The offline report layout stays hidden until a count is set.
        assertEquals(View.GONE, page.activity.findViewById(R.id.offline_report_layout).getVisibility());
        assertEquals("OK", page.exec("MainMap", "setOfflineReportCount", 2).status());
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.offline_report_layout).getVisibility());
        assertEquals("2", ((TextView) page.activity.findViewById(R.id.offline_report_button)).getText().toString());
        assertEquals("ERROR", page.exec("MainMap", "setFeedCount", "many").status());
    }

    @Test
    public void theSearchButtonComesAndGoesAtTheGivenSize() throws Exception {
        // The width given here becomes the search button's layout width. A click sends the Search
        // event.
        assertEquals("OK", page.exec("MainMap", "showSearch", new JSONObject().put("width", 100).put("height", 40).put("bottom", 20)).status());
        WebPage.idleFor(50);
        View search = page.searchButton();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(100, search.getLayoutParams().width);
        search.performClick();
        assertTrue(events.messages().contains("{\"target\":\"MainMap\",\"name\":\"Search\"}"));
        assertEquals("OK", page.exec("MainMap", "hideSearch", null).status());
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void mapStyleIsStreetsOrSatelliteAndTelemetryIsAccepted() throws Exception {
        // Both "SATELLITE" and "Streets" are accepted, so style names are matched regardless of
        // case. An unknown name answers ERROR and leaves the style unchanged.
        assertEquals("OK", page.exec("MainMap", "setMapStyle", "SATELLITE").status());
        assertEquals(MapStyleEnum.SATELLITE, page.activity.getMapmanager().getMapStyleEnum());
        assertEquals("OK", page.exec("MainMap", "setMapStyle", "Streets").status());
        assertEquals(MapStyleEnum.STREETS, page.activity.getMapmanager().getMapStyleEnum());
        assertEquals("ERROR", page.exec("MainMap", "setMapStyle", "moon").status());
        assertEquals(MapStyleEnum.STREETS, page.activity.getMapmanager().getMapStyleEnum());
        assertEquals("OK", page.exec("MainMap", "setMapboxTelemetry", true).status());
    }

    @Test
    public void resetClearsTheMapAndTheButtons() throws Exception {
        LatLng center = map.getCameraPosition().target;
        page.exec("MainMap", "addMarker", new JSONArray().put(report(7, center, "normal", null))).await();
        page.exec("MainMap", "setFeedCount", 3).await();
        WebPage.idleFor(50);
        // reset clears every annotation and the feed count.
        assertEquals("OK", page.exec("MainMap", "reset", null).status());
        WebPage.idleFor(50);
        assertTrue(map.getAnnotations().isEmpty());
        assertEquals("", ((TextView) page.activity.findViewById(R.id.feed_button)).getText().toString());
        // the report is forgotten too: adding it again makes a new marker
        page.exec("MainMap", "addMarker", new JSONArray().put(report(7, center, "normal", null))).await();
        WebPage.idleFor(50);
        assertEquals(1, annotations(Marker.class).size());
    }

    @Test
    public void setupGivesTheOfflineBarItsText() throws Exception {
        // The workingOffline text appears on the offline bar once the network is gone. A setup
        // without that key answers ERROR.
        assertEquals("OK", page.exec("MainMap", "setup", new JSONObject().put("workingOffline", "No network")).status());
        page.exec("NetworkConnection", "setup", null).await();
        Phone.network("none");
        TextView bar = page.activity.findViewById(R.id.offlinebar);
        WebPage.idleUntil(() -> bar.getVisibility() == View.VISIBLE, 5000);
        assertEquals("No network", bar.getText().toString());
        assertEquals("ERROR", page.exec("MainMap", "setup", new JSONObject()).status());
    }

    /**
     * Matches the exact class, so a MarkerView is not counted among Marker results.
     */
    private <T extends Annotation> List<T> annotations(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Annotation annotation : map.getAnnotations()) {
            if (annotation.getClass() == type) {
                found.add(type.cast(annotation));
            }
        }
        return found;
    }

    /**
     * Builds the report JSON that addMarker expects. The subtitle is the id that identifies a
     * marker for update and removal. An icon URL is added only when one is given.
     */
    static JSONObject report(int id, LatLng at, String appearance, String icon) throws Exception {
        JSONObject report = new JSONObject().put("subtitle", id).put("title", "Report " + id).put("channel_id", 1).put("appearance", appearance)
                .put("coordinate", new JSONObject().put("latitude", at.getLatitude()).put("longitude", at.getLongitude()));
        return icon == null ? report : report.put("icon", icon);
    }

    /**
     * Builds an alert area with a WKT geometry and fixed normal and highlight colours.
     */
    private static JSONObject area(int id, String wkt) throws Exception {
        return new JSONObject().put("id", id).put("geom", wkt).put("normal_color", "#FF0000").put("highlight_color", "#00FF00");
    }
}
