/*
 * Builds a Location "Update" event whose data is an object with the latitude and longitude of the
 * given Location. When the location is null, both values are 0. Status is always OK.
 */
package com.solvelia.android.library.cordovaplugin.event;

import android.location.Location;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdate extends Event {

    private final JSONObject message;
    private final PluginResult.Status status = PluginResult.Status.OK;
    private static final String updateJson = "{ \"target\": \"Location\", \"name\": \"Update\"}";

    public LocationUpdate(CordovaActivity activity, Location location) throws JSONException {
        super(activity);
        message = JSONObjectInstrumentation.init(updateJson);
        // Default for a null location: the web layer receives latitude 0 and longitude 0 rather
        // than a missing data field.
        String locationJSON = "{\"latitude\": 0, \"longitude\": 0}";
        if (location != null) {
            // The JSON text is assembled from the doubles and parsed back into an object, e.g.
            // 51.5 and -0.12 give {"latitude": 51.5, "longitude": -0.12}.
            locationJSON = "{"
                    + "\"latitude\": " + location.getLatitude() + ", "
                    + "\"longitude\": " + location.getLongitude()
                    + "}";
        }
        message.put("data", JSONObjectInstrumentation.init(locationJSON));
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
