/*
 * MainMap "InvalidateLocationSearch" event with status OK and no data field. The message is parsed
 * afresh from a constant string for every instance, so instances never share a JSONObject.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class InvalidateLocationSearch extends Event {
    private static final String jsonString = "{ \"target\": \"MainMap\", \"name\": \"InvalidateLocationSearch\"}";
    /**
     * Because this initializer can throw JSONException, the constructor has to declare it as well.
     */
    private final JSONObject message = JSONObjectInstrumentation.init(jsonString);

    public InvalidateLocationSearch(CordovaActivity activity) throws JSONException {
        super(activity);
    }

    @Override
    protected PluginResult.Status getStatus() {
        return PluginResult.Status.OK;
    }

    @Override
    protected JSONObject getMessage() {
        return message;
    }
}
