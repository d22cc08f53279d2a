/*
 * MainMap "FilterOverlay" event with status OK and no data field. The message is parsed from a
 * constant string once per instance, and the field initializer's JSONException is why the
 * constructor declares it.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MainmapFilterOverlay extends Event {

    private static final String filterOverlayJson = "{ \"target\": \"MainMap\", \"name\": \"FilterOverlay\"}";
    private final JSONObject message = JSONObjectInstrumentation.init(filterOverlayJson);
    private final PluginResult.Status status = PluginResult.Status.OK;

    public MainmapFilterOverlay(CordovaActivity activity) throws JSONException {
        super(activity);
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
