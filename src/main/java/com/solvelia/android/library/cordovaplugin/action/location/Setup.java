/*
 * Reads a default latitude and longitude from the arguments and gives them to the activity's map
 * manager as the default location. It then sends a LocationPermissionChange event for the
 * activity. If location permission is already held, it also asks the location manager to send an
 * update. Every JSON read happens before setDefaultLocation, so a missing or non-numeric field
 * changes nothing and answers with the ActionJsonException result.
 */
package com.solvelia.android.library.cordovaplugin.action.location;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.event.LocationPermissionChange;
import com.solvelia.android.library.utils.ActionJsonException;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Setup the initial location of the map, this can be overwritten by the GPS position later on
 *
 */
public class Setup implements Action {

    private final static String TAG = "Location.Setup Action";

    @Override
    public boolean keepCallBack()  { return false; }

    @Override
    public void performAction(ActionCallBack actionCallBack) {

        try {
            CordovaArgs args = actionCallBack.getArgs();
            CordovaActivity activity = actionCallBack.getActivity();

            // Expects argument index 2 to look like {"defaultLocation": {"latitude": 48.85,
            // "longitude": 2.35}}. getDouble also accepts numeric strings such as "48.85".
            JSONObject defaultLocation  = args.getJSONObject(2).getJSONObject("defaultLocation");
            LatLng latLng = new LatLng(defaultLocation.getDouble("latitude"),
                    defaultLocation.getDouble("longitude"));

            activity.getMapmanager().setDefaultLocation(latLng);

            TLog.d(TAG, "Setting default location: " + latLng.toString());

            new LocationPermissionChange(activity).send();

            // The update is requested only after the default location has been set, so the default
            // is already in place when it runs.
            if (activity.getPermissionsManager().hasLocationPermissions()) {
                activity.getLocationManager().sendUpdate();
            }

            actionCallBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException e) {
            actionCallBack.actionComplete(ActionJsonException.send(TAG, e));
        }

    }

}
