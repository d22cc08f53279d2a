/*
 * MainMap "Search" event with status OK and no data field. Each instance parses its own message
 * from a constant string, which is why the constructor declares JSONException.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMapSearch extends Event {

    private static final String json = "{ \"target\": \"MainMap\", \"name\": \"Search\"}";
    /**
     * A new JSONObject per instance keeps one event from sharing mutable message state with
     * another.
     */
    private final JSONObject message = JSONObjectInstrumentation.init(json);
    private final PluginResult.Status status = PluginResult.Status.OK;

    public MainMapSearch(CordovaActivity activity) throws JSONException {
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
