/*
 * Builds a Location "PermissionChange" event. Its data is true when the activity's permissions
 * manager reports location permission and false otherwise, and in the false case it also asks the
 * manager to request the permission. Status is always OK.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPermissionChange extends Event {

    private static final String permissionChangeJson = "{ \"target\": \"Location\", \"name\": \"PermissionChange\"}";
    private JSONObject message;
    private final PluginResult.Status status = PluginResult.Status.OK;

    public LocationPermissionChange(CordovaActivity activity) {
        super(activity);

        try {
            // Parsing happens inside the constructor's try rather than in a field initializer, so
            // this constructor declares no JSONException, unlike most other events.
            message = JSONObjectInstrumentation.init(permissionChangeJson);
            if (activity.getPermissionsManager().hasLocationPermissions()) {
                message.put("data", true);
            } else {
                message.put("data", false);
                // Constructing the event therefore has a side effect: every instance built without
                // permission issues another permission request, whether or not the event is sent.
                activity.getPermissionsManager().requestLocationPermission();
            }
        } catch (JSONException e) {
            // Ignored
        }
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
