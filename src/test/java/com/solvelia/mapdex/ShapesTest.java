/*
 * Opens the main map with a signed-in user and shape settings (display, highlight and support ALL;
 * snap only LINESTRING), then moves the user with GPS fixes and checks which shape near the map's
 * centre is highlighted, how it is drawn, and where a report would go. atTheCenter() links each
 * step: it sends a fix, waits until the stub server has seen a shape search near that point, then
 * waits for the next InvalidateLocationSearch event so that the shapes have arrived. One test
 * calls DistanceCalculator directly with plane coordinates.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.shapes.helpers.DistanceCalculator;
import com.solvelia.android.library.shapes.helpers.PointD;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appserver.AppServer;

/** Shapes near the map's centre, from the server: drawn, highlighted, and the snap point for a report. */
@RunWith(RobolectricTestRunner.class)
public class ShapesTest {
    /**
     * WKT writes a point as x y, so group 1 is the longitude and group 2 the latitude.
     */
    private static final Pattern SEARCHED_POINT = Pattern.compile("near_wkt=POINT\\(([-0-9.]+) ([-0-9.]+)\\)");
    private AppServer server;
    private WebPage page;
    private WebPage.Call events;

    @Before
    public void openTheMapSignedIn() throws Exception {
        server = AppServer.start(new File("stubs/appserver/data.json"));
        page = WebPage.open();
        // Listening starts before the map is shown, so that the invalidation events are counted
        // from the start.
        events = page.listen();
        // Snap is limited to LINESTRING, so a polygon can be highlighted but never becomes the
        // report's snap target.
        page.exec("App", "setup", new JSONObject().put("servers", new JSONArray().put(server.getBaseUrl())).put("brand", "b").put("appId", "a")
                .put("shape", new JSONObject().put("display", "ALL").put("highlight", "ALL").put("snap", "LINESTRING").put("support", "ALL"))).await();
        page.exec("Login", "signIn", new JSONObject("{\"Identifier\":\"u1\",\"FirstName\":\"A\",\"LastName\":\"L\",\"Email\":\"a@b.c\",\"Uuid\":\"u\",\"AuthToken\":\"t\",\"ClientID\":\"c\"}")).await();
        page.exec("MainMap", "show", null).await();
        WebPage.idleFor(100);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aLineNearTheCenterIsHighlightedAndGivesTheReportItsSnapPoint() throws Exception {
        atTheCenter(52.3701, 4.8905); // about 11 m north of line 101
        // The reply names the highlighted shape by its id.
        assertEquals("{\"id\":101}", page.exec("MainMap", "getHighlightedShape", null).await().getMessage());
        JSONObject target = new JSONObject(page.exec("MainMap", "getReportTarget", null).await().getMessage());
        assertEquals(101, target.getInt("shapeID"));
        // The snap point keeps the centre's longitude and takes the line's latitude, the nearest
        // point on that line.
        assertEquals(52.37, target.getDouble("latitude"), 1e-7);
        assertEquals(4.8905, target.getDouble("longitude"), 1e-7);
        Polyline line = first(Polyline.class);
        // A highlighted line is drawn in this colour; the plain colour is checked after the tap.
        assertEquals(Color.parseColor("#FFCC00"), line.getColor());

        // in ViewOnly the map shows no snapping: the line is drawn plain and the report goes to the centre
        Phone.tapOnMap(page.activity, new LatLng(52.3705, 4.891));
        WebPage.idleFor(100);
        assertEquals(Color.parseColor("#3366CC"), first(Polyline.class).getColor());
        assertFalse(page.exec("MainMap", "getReportTarget", null).await().getMessage().contains("shapeID"));
    }

    @Test
    public void aPolygonHoldingTheCenterIsHighlightedButNotSnappedTo() throws Exception {
        atTheCenter(52.3712, 4.8897); // inside polygon 102, beside its hole
        assertEquals("{\"id\":102}", page.exec("MainMap", "getHighlightedShape", null).await().getMessage());
        // No shapeID, because polygons are not snapped to; the target is the centre itself.
        assertEquals("{\"latitude\":52.3712,\"longitude\":4.8897}", page.exec("MainMap", "getReportTarget", null).await().getMessage());
        // The fill colour is a half-transparent green with alpha 100.
        assertEquals(Color.argb(100, 0xA5, 0xD6, 0xA7), first(Polygon.class).getFillColor());
        atTheCenter(52.3708, 4.8902); // inside, just below the hole, whose ring starts at its far corner
        assertEquals("{\"id\":102}", page.exec("MainMap", "getHighlightedShape", null).await().getMessage());
    }

    @Test
    public void underACommaLocaleANorthSouthLineGivesTheSnapPointBesideTheCenter() throws Exception {
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma; the finally block restores the locale for the other
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            atTheCenter(52.3706, 4.8882); // about 14 m east of line 104, half way along it
            JSONObject target = new JSONObject(page.exec("MainMap", "getReportTarget", null).await().getMessage());
            assertEquals(104, target.getInt("shapeID"));
            assertEquals(52.3706, target.getDouble("latitude"), 1e-7);
            // The line runs north and south, so the snap point keeps the centre's latitude and
            // takes the line's longitude, 0.0002 degrees west of the centre.
            assertEquals(4.888, target.getDouble("longitude"), 1e-7);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void farFromAnyShapeNothingIsHighlighted() throws Exception {
        atTheCenter(52.38, 4.90);
        assertEquals("ERROR", page.exec("MainMap", "getHighlightedShape", null).status());
        // Far from every shape, the target is the centre, and 4.90 comes back as 4.9.
        assertEquals("{\"latitude\":52.38,\"longitude\":4.9}", page.exec("MainMap", "getReportTarget", null).await().getMessage());
        // No shapes were drawn, so the map holds no annotations at all.
        assertTrue(page.activity.getMapmanager().getMapBoxMap().getAnnotations().isEmpty());
    }

    @Test
    public void distancesAreToTheNearestPointOfASegmentAndInsideIsByCrossings() {
        // The perpendicular from (5,5) meets the segment from (0,0) to (10,0) at (5,0).
        assertEquals(new PointD(5, 0).x, DistanceCalculator.closestPointToLine(new PointD(5, 5), new PointD(0, 0), new PointD(10, 0)).x, 1e-9);
        // (15,5) lies past the segment's end, so the result is clamped to the end point (10,0).
        PointD beyondTheEnd = DistanceCalculator.closestPointToLine(new PointD(15, 5), new PointD(0, 0), new PointD(10, 0));
        assertEquals(10, beyondTheEnd.x, 1e-9);
        assertEquals(0, beyondTheEnd.y, 1e-9);
        List<LatLng> line = Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(1, 2));
        // The second segment, from (0,1) to (1,2), has direction (1,1). From (0,1) to the target
        // is (1,0.5), so t = 1.5/2 = 0.75, which gives (0.75,1.75), about 0.35 from the target.
        // The first segment's nearest point, (0,1), is about 1.12 away.
        LatLng closest = DistanceCalculator.closestLatLngOnShapeToTarget(new LatLng(1, 1.5), line);
        assertEquals(0.75, closest.getLatitude(), 1e-9);
        assertEquals(1.75, closest.getLongitude(), 1e-9);

        List<LatLng> square = Arrays.asList(new LatLng(0, 0), new LatLng(0, 2), new LatLng(2, 2), new LatLng(2, 0));
        // (1,1) lies inside the 2-by-2 square and (1,3) lies outside it.
        assertTrue(DistanceCalculator.polygonContainsPoint(new LatLng(1, 1), square));
        assertFalse(DistanceCalculator.polygonContainsPoint(new LatLng(1, 3), square));
    }

    /** The user is here and the map follows; the shapes near the centre have come. */
    private void atTheCenter(double latitude, double longitude) throws Exception {
        Phone.fix(latitude, longitude);
        // The fix moves the map's centre, and the centre's shape search reaches the server.
        WebPage.idleUntil(() -> searchedAt(latitude, longitude), 5000);
        // the search for this centre cancelled any earlier one, so the next invalidation is its answer,
        // unless that came in the same step
        int answered = invalidations();
        WebPage.idleUntil(() -> invalidations() > answered, 5000, false);
        // A short idle so that the answer's shapes are drawn before the asserts.
        WebPage.idleFor(50);
    }

    private int invalidations() {
        // Splitting with limit -1 keeps trailing empty parts, so the result is one more than the
        // number of events. Only the change between two calls is used, so the extra one cancels.
        return events.messages().split("InvalidateLocationSearch", -1).length;
    }

    private boolean searchedAt(double latitude, double longitude) {
        for (String request : server.getRequests()) {
            // Any recorded request that searched near this point counts, within 1e-5 degrees on
            // each axis.
            Matcher point = SEARCHED_POINT.matcher(request);
            if (point.find() && Math.abs(Double.parseDouble(point.group(1)) - longitude) < 1e-5
                    && Math.abs(Double.parseDouble(point.group(2)) - latitude) < 1e-5) {
                return true;
            }
        }
        return false;
    }

    private <T extends Annotation> T first(Class<T> type) {
        for (Annotation annotation : page.activity.getMapmanager().getMapBoxMap().getAnnotations()) {
            if (type.isInstance(annotation)) {
                return type.cast(annotation);
            }
        }
        // The test fails here if the map holds no annotation of that type.
        throw new AssertionError("no " + type.getSimpleName() + " on the map");
    }
}
