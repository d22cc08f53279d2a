/*
 * Runs the report downloader service against a stub AppServer, with a signed-in user whose stored
 * channels are 1 and 2 and a GPS fix, and checks what the service asked the server and what
 * followed. Each test first resets the static state that the service and ProximityManager keep
 * between runs, because every test shares one JVM. download() starts the service and waits until
 * the server's request log shows every search and page, then runs the services the downloader
 * started. The tests then read that log, the cached tile dates, the posted notifications and
 * ProximityManager's watched reports.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.ProximityManager;
import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.info.UserInfo;
import com.solvelia.android.library.net.TileDownloadInfo;
import com.solvelia.android.library.services.SolveliaReportDownloaderService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import appserver.AppServer;

/** TMReportDownloaderService against the server: loud reports around the user become proximity alerts. */
@RunWith(RobolectricTestRunner.class)
public class ReportDownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private WebPage page;

    @Before
    public void signedInWithChannelsAndAFix() throws Exception {
        // as in a new process: no download tried yet, no tile dates known
        ReflectionHelpers.setStaticField(SolveliaReportDownloaderService.class, "lastDownloadTry", new Date(0));
        // With no tile dates known, the first run asks for everything, so its searches carry no
        // updated_after filter.
        ReflectionHelpers.setStaticField(TileDownloadInfo.class, "currentTileDownloadInfo", null);
        // Both sets start empty so that reports added or alerted by an earlier test do not count
        // here.
        ReflectionHelpers.setStaticField(ProximityManager.class, "addedIDs", new HashSet<Integer>());
        ReflectionHelpers.setStaticField(ProximityManager.class, "alertedIDs", new HashSet<Integer>());
        // The server answers from the stub data file and records each request as one line, which
        // count() later searches.
        server = AppServer.start(new File("stubs/appserver/data.json"));
        page = WebPage.open();
        // Points the app at this server; await() lets the setup finish before anything reads the
        // app info.
        page.exec("App", "setup", new JSONObject().put("servers", new JSONArray().put(server.getBaseUrl())).put("brand", "b").put("appId", "a")).await();
        // signed in (login.signIn would also start a download of its own 15 s later)
        UserInfo.setCurrentUserInfo(new UserInfo("tok", "inst-1"), app);
        // The downloader searches each tile once for each channel stored here, so report 6 on
        // channel 3 is never fetched.
        page.exec("DataStore", "setItem", new JSONObject().put("key", "client.model").put("value", "{\"channels\":[1,2]}")).await();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This fix sets the search area: 52.3702 ± 2.5 gives latitudes 49.8702 to 54.8702, and
        // 4.8905 ± 2.5 gives longitudes 2.3905 to 7.3905, which is the polygon asserted in the
        // first test.
        Phone.fix(52.3702, 4.8905);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loudReportsAroundTheUserArePagedToTheEndAndBecomeProximityAlerts() throws Exception {
        download();
        List<String> requests = server.getRequests();
        // the 5-degree tiles of a 5-degree square around the user
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /api/v4/tiles?") && requests.get(0).contains("scale=5.0")
                && requests.get(0).contains("area=POLYGON ((2.390500 49.870200,2.390500 54.870200,7.390500 54.870200,7.390500 49.870200,2.390500 49.870200))"));
        // four tiles, two channels: eight searches, each read until an empty page
        assertEquals(8, count(requests, "GET /api/v4/reports/search"));
        assertEquals(8, count(requests, "[Range: reports=0-99]"));
        // Five of the eight searches got a full first page and so asked for a second. With the
        // eight first pages, that makes the 13 paged requests download() waits for.
        assertEquals(5, count(requests, "[Range: reports=100-199]"));
        // One stored date for each tile and channel pair: four tiles times two channels.
        assertEquals(8, new JSONArray(TMDataProvider.getCacheItem(app, "currentTileDownloadInfo.current")).length());

        // report 1 is where the user is: alerted at once; reports further away wait for the user
        assertEquals("[Proximity Alert]", titles().toString());
        assertTrue(ProximityManager.isReportAdded(app, 2));
        assertTrue(ProximityManager.isReportAdded(app, 4));
        assertFalse("channel 3 is not the user's", ProximityManager.isReportAdded(app, 6));
        // a report that stops being loud is no longer watched
        page.exec("MainMap", "addMarker", new JSONArray().put(MainMapTest.report(2, new LatLng(52.3721, 4.8878), "normal", null))).await();
        assertFalse(ProximityManager.isReportAdded(app, 2));
    }

    @Test
    public void theNextRunAsksOnlyForWhatChangedSinceTheLastAndNotTooSoon() throws Exception {
        download();
        assertEquals(0, count(server.getRequests(), "filter[updated_after]"));
        int seen = server.getRequests().size();
        // Started directly instead of through download(), because this run is expected to send
        // nothing to wait for.
        Robolectric.buildService(TMReportDownloaderService.class).create().startCommand(0, 1);
        WebPage.idleFor(500);
        assertEquals("a run within 15 minutes of the last is skipped", seen, server.getRequests().size());

        ReflectionHelpers.setStaticField(SolveliaReportDownloaderService.class, "lastDownloadTry", new Date(0)); // 15 minutes on
        download();
        List<String> second = server.getRequests().subList(seen, server.getRequests().size());
        assertEquals(8, count(second, "GET /api/v4/reports/search"));
        // Every search of the second run sends a date, and that date begins with the Latin digits
        // 20.
        assertEquals(8, count(second, "filter[updated_after]=20"));
    }

    @Test
    public void reportsThatArriveWhenNoFixIsKnownAnyMoreStillBecomeAlerts() throws Exception {
        // The test starts the service itself because it must act between the first request and the
        // last page.
        Robolectric.buildService(TMReportDownloaderService.class).create().startCommand(0, 1);
        WebPage.idleUntil(() -> !server.getRequests().isEmpty(), 10000);
        // Clearing the last known fix in mid-run means the later pages arrive while no location is
        // known.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // 13 is the full first-run count: eight first pages plus five second pages.
        WebPage.idleUntil(() -> count(server.getRequests(), "[Range: reports=") == 13, 10000);
        WebPage.idleFor(300);
        assertTrue(ProximityManager.isReportAdded(app, 2));
    }

    @Test
    public void aPhoneWithPersianDigitsPagesAndAsksForChangesAndUnreadableTileDatesAreDropped() throws Exception {
        // A tile date stored before the first run, under a tile key that the service does not
        // search.
        page.exec("DataStore", "setItem", new JSONObject().put("key", "currentTileDownloadInfo.current")
                .put("value", "[{\"key\":{\"channelId\":1,\"tile\":\"old\"},\"date\":\"2020-01-01T00:00:00+00:00\"}]")).await();
        Locale locale = Locale.getDefault();
        // With a Persian default locale, default number formatting uses Persian digits; the
        // finally block restores the locale for the other tests.
        Locale.setDefault(new Locale("fa"));
        try {
            download();
            assertEquals(8, count(server.getRequests(), "[Range: reports=0-99]"));
            ReflectionHelpers.setStaticField(SolveliaReportDownloaderService.class, "lastDownloadTry", new Date(0));
            download();
            // Latin digits here show that the date was written without the Persian digits.
            assertEquals(8, count(server.getRequests(), "filter[updated_after]=20"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The service as its alarm starts it, until every tile and channel is read. */
    private void download() throws Exception {
        // Counted before the start so the wait also works on a later run. On the first run (0
        // before), it waits for 8 searches and 13 paged requests; on later runs the five second
        // pages are not added.
        int searches = count(server.getRequests(), "GET /api/v4/reports/search");
        Robolectric.buildService(TMReportDownloaderService.class).create().startCommand(0, 1);
        WebPage.idleUntil(() -> count(server.getRequests(), "GET /api/v4/reports/search") == searches + 8
                && count(server.getRequests(), "[Range: reports=") == searches + 8 + (searches == 0 ? 5 : 0), 10000);
        // Gives the last answers time to be handled after the final request has been seen.
        WebPage.idleFor(300);
        // Robolectric only records started services, so the ones the downloader started are run
        // here.
        Phone.runStartedServices();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // String.valueOf turns a notification without a title into "null" instead of failing.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /**
     * Counts each line that contains part anywhere, so one request line can count toward several
     * different parts.
     */
    private static int count(List<String> lines, String part) {
        int count = 0;
        for (String line : lines) {
            if (line.contains(part)) {
                count++;
            }
        }
        return count;
    }
}
