/*
 * Checks that MainActivity starts under Robolectric with each of its managers created, and that
 * its plugin answers a DataStore setItem and getItem round trip from the web page. getItem wraps
 * the stored value as {"value": ...}.
 */
package com.solvelia.mapdex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainActivityStartsAndItsPluginAnswersTheWebPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getMapmanager());
        assertNotNull(activity.getViewManager());
        assertNotNull(activity.getOfflineManager());
        assertNotNull(activity.getSignatureCanvasManager());

        WebPage page = new WebPage(activity);
        assertEquals("OK", page.exec("DataStore", "setItem", new JSONObject().put("key", "a").put("value", "1")).status());
        // Reading the key back gives the value just stored, inside a "value" field.
        assertEquals("{\"value\":\"1\"}", page.exec("DataStore", "getItem", new JSONObject().put("key", "a")).await().getMessage());
    }
}
