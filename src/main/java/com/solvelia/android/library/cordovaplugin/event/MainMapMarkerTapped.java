/*
 * MainMap "MarkerTapped" event whose data object holds the tapped marker's title and, under
 * "subtitle", its snippet. Unlike MarkerFocused, the values are read once in the constructor, so
 * later changes to the marker are not reflected.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMapMarkerTapped extends Event {

    private static final String json = "{ \"target\": \"MainMap\", \"name\": \"MarkerTapped\"}";
    private final JSONObject message = JSONObjectInstrumentation.init(json);
    private final JSONObject data = new JSONObject();
    private final PluginResult.Status status = PluginResult.Status.OK;

    /**
     * Cordova Event when a MapMarker is tapped
     * */
    public MainMapMarkerTapped(CordovaActivity activity, Marker mark) throws JSONException {
        super(activity);
        // org.json drops a key when put is given null, so a marker without a title or snippet
        // yields data lacking that key.
        data.put("title", mark.getTitle());
        data.put("subtitle", mark.getSnippet());

        message.put("data", data);
    }

    @Override
    protected PluginResult.Status getStatus() {
        return status;
    }

    @Override
    protected JSONObject getMessage() {
        return message;
    }
}
