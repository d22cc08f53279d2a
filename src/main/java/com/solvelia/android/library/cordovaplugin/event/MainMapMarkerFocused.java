/*
 * MainMap "MarkerFocused" event carrying the marker's title as "title" and its snippet as
 * "subtitle". The message is rebuilt through the inherited formatMessage each time getMessage
 * runs, so it reads the marker's values at that moment and not at construction.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import java.util.HashMap;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class MainMapMarkerFocused extends Event {

    private Marker marker;

    public MainMapMarkerFocused(CordovaActivity activity, Marker marker) {
        super(activity);
        this.marker = marker;
    }

    @Override
    protected PluginResult.Status getStatus() {
        return PluginResult.Status.OK;
    }

    @Override
    protected JSONObject getMessage() {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", marker.getTitle());
        data.put("subtitle", marker.getSnippet());
        return formatMessage("MainMap", "MarkerFocused", data);
    }

}
