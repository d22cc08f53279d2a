/*
 * MainMap "StateChanged" event whose data field is the new state string given to the constructor.
 * Status is always OK.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMapStateChanged extends Event {

    private static final String stateChangedJson = "{ \"target\": \"MainMap\", \"name\": \"StateChanged\"}";
    private final JSONObject message = JSONObjectInstrumentation.init(stateChangedJson);
    private final PluginResult.Status status = PluginResult.Status.OK;

    public MainMapStateChanged(CordovaActivity activity, String newState) throws JSONException {
        super(activity);
        message.put("data", newState);
        // Building the event also notifies the map manager, after the state is stored in the
        // message, so every instance constructed has this side effect even if it is never sent.
        activity.getMapmanager().onMainMapStateChanged();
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
