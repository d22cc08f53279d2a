/*
 * Drives the App setup action, the event callback, the DataStore actions and the Files actions
 * through the page's exec calls, and checks each reply's status or, after await(), its message. A
 * fresh page is opened before each test. Some checks then read the state the actions leave behind:
 * the current AppInfo, the files in the activity's folders, or stored items read back through
 * DataStore.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.MapInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** app.setup, event.setup, the data store and the files actions. */
@RunWith(RobolectricTestRunner.class)
public class SetupAndDataTest {
    private WebPage page;

    @Before
    public void open() {
        page = WebPage.open();
    }

    @Test
    public void appSetupKeepsTheAppInfoAndStoresWhatServicesNeed() throws Exception {
        // The highlight list is given in mixed case in one comma-separated string. Snap and a
        // satellite style are left out, so the asserts below check the defaults.
        JSONObject setup = new JSONObject("{\"servers\":[\"http://127.0.0.1:1\"],\"brand\":\"b\",\"appId\":\"a\","
                + "\"shape\":{\"highlight\":\"linestring,Polygon\",\"support\":\"ALL\"},\"map\":{\"streetsURL\":\"mapbox://styles/s\"}}");
        assertEquals("OK", page.exec("App", "setup", setup).status());

        AppInfo info = AppInfo.getCurrentAppInfo(page.activity);
        assertEquals(Arrays.asList("http://127.0.0.1:1"), info.getServers());
        assertEquals("a", info.getAppId());
        // "linestring,Polygon" comes back split at the comma and upper-cased.
        assertEquals(Arrays.asList("LINESTRING", "POLYGON"), info.getShapeInfo().getHighlight());
        assertEquals(Collections.emptyList(), info.getShapeInfo().getSnap());
        assertEquals("mapbox://styles/s", info.getMapInfo().getStyleUrl(MapStyleEnum.STREETS));
        assertEquals(MapInfo.DEFAULT_SATELLITE_STYLE, info.getMapInfo().getStyleUrl(MapStyleEnum.SATELLITE));
        // a later process (the background services) reads brand, app id and servers back from the store
        JSONObject stored = new JSONObject(new JSONObject(page.exec("DataStore", "getItem", new JSONObject().put("key", "appInfo.current")).await().getMessage()).getString("value"));
        assertEquals("b", stored.getString("brand"));
        assertEquals("http://127.0.0.1:1", stored.getJSONArray("servers").getString(0));

        // An empty server list is refused, and assertSame shows that the earlier AppInfo object
        // stays current.
        assertEquals("ERROR", page.exec("App", "setup", new JSONObject().put("servers", new JSONArray()).put("appId", "x")).status());
        assertSame(info, AppInfo.getCurrentAppInfo(page.activity));
    }

    @Test
    public void eventsArriveOnTheEventSetupCallback() throws Exception {
        page.activity.findViewById(R.id.settings_button).performClick();
        WebPage.Call events = page.listen();
        assertEquals("OK", events.status());
        page.activity.findViewById(R.id.settings_button).performClick();
        assertEquals(2, events.results.size());
        // The event arrives as JSON naming its target and name.
        assertEquals("{\"target\":\"MainMap\",\"name\":\"OpenSettings\"}", events.results.get(1).getMessage());
        // The callback is kept open so that later events can arrive on the same call.
        assertTrue(events.results.get(1).getKeepCallback());
    }

    @Test
    public void dataStoreSetsGetsRemovesAndClears() throws Exception {
        // The setup call is kept so the last line can check that it got no reply at all.
        WebPage.Call setup = page.exec("DataStore", "setup", null);
        assertEquals("OK", page.exec("DataStore", "setItem", item("a", "1")).status());
        // Setting an existing key replaces its value, as the next read shows.
        assertEquals("OK", page.exec("DataStore", "setItem", item("a", "2")).status());
        assertEquals("{\"value\":\"2\"}", page.exec("DataStore", "getItem", key("a")).await().getMessage());
        assertEquals("OK", page.exec("DataStore", "removeItem", key("a")).status());
        // Reading a removed key is an error, not an empty value.
        assertEquals("ERROR", page.exec("DataStore", "getItem", key("a")).status());

        page.exec("DataStore", "setItem", item("b", "1")).await();
        // clear removes every item, including b.
        assertEquals("OK", page.exec("DataStore", "clear", null).status());
        assertEquals("ERROR", page.exec("DataStore", "getItem", key("b")).status());
        assertTrue("datastore.setup never answers", setup.results.isEmpty());
    }

    @Test
    public void dataStoreRefusesAnItemWithoutKeyOrValue() throws Exception {
        // An item without a value is refused, and nothing is stored, as the next read shows.
        assertEquals("ERROR", page.exec("DataStore", "setItem", key("c")).status());
        assertEquals("ERROR", page.exec("DataStore", "getItem", key("c")).status());
        assertEquals("ERROR", page.exec("DataStore", "getItem", new JSONObject()).status());
        // Null arguments are refused rather than throwing.
        assertEquals("ERROR", page.exec("DataStore", "removeItem", null).status());
    }

    @Test
    public void filesMoveIntoTheDataFolderAndAreListedAndRemoved() throws Exception {
        File dataDir = page.activity.getFilesDir();
        // The data path is the files folder's file URI with a trailing slash, and every "/" is
        // written as "\/" the way JSONObject escapes it.
        assertEquals("{\"path\":\"" + (Uri.fromFile(dataDir) + "/").replace("/", "\\/") + "\"}", page.exec("Files", "getDataPath", null).await().getMessage());

        File photo = new File(page.activity.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        String name = new JSONObject(page.exec("Files", "moveFileToDataPath", new JSONObject().put("url", Uri.fromFile(photo).toString())).await().getMessage()).getString("name");
        // The moved file keeps its name behind a numeric prefix and an underscore, for example
        // 1234_photo.jpg.
        assertTrue(name, name.matches("\\d+_photo\\.jpg"));
        // Moving takes the file out of the cache folder, not a copy.
        assertFalse(photo.exists());
        assertEquals("picture", new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        // The listing holds only names, not paths.
        assertEquals("{\"files\":[\"" + name + "\"]}", page.exec("Files", "getDataFiles", null).await().getMessage());

        assertEquals("OK", page.exec("Files", "removeFileFromDataPath", new JSONObject().put("name", name)).status());
        assertFalse(new File(dataDir, name).exists());
    }

    @Test
    public void filesRefuseWhatIsOutsideTheDataFolderOrMissing() throws Exception {
        File outside = new File(page.activity.getFilesDir().getParentFile(), "outside.txt");
        Files.write(outside.toPath(), new byte[]{1});
        // A name that climbs out of the data folder with ../ is refused, and the file outside
        // stays.
        assertEquals("ERROR", page.exec("Files", "removeFileFromDataPath", new JSONObject().put("name", "../outside.txt")).status());
        assertTrue(outside.exists());
        assertEquals("ERROR", page.exec("Files", "removeFileFromDataPath", new JSONObject().put("name", "missing.jpg")).status());
        assertEquals("ERROR", page.exec("Files", "moveFileToDataPath", new JSONObject().put("url", "file:///no/such/photo.jpg")).status());
        // a picker's content address is no file to move
        assertEquals("ERROR", page.exec("Files", "moveFileToDataPath", new JSONObject().put("url", "content://media/external/images/media/7")).status());
        assertFalse(page.exec("Files", "getDataFiles", null).await().getMessage().contains("photo.jpg"));

        // removeFile takes a plain path, not a JSON object, and deletes a file outside the data
        // folder too; the second call fails because the file is gone.
        assertEquals("OK", page.exec("Files", "removeFile", outside.getPath()).status());
        assertFalse(outside.exists());
        assertEquals("ERROR", page.exec("Files", "removeFile", outside.getPath()).status());
    }

    private static JSONObject key(String key) throws Exception {
        return new JSONObject().put("key", key);
    }

    private static JSONObject item(String key, String value) throws Exception {
        return key(key).put("value", value);
    }
}
