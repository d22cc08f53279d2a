/*
 * Moves the main map to a coordinate given as a JSON object at argument index 2, with numeric
 * latitude and longitude fields, then reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Moveto implements Action {

    private static final String TAG = "MM.Moveto";

    public void performAction(ActionCallBack callBack) {

        try {
            JSONObject latLongObject = callBack.getArgs().getJSONObject(2);
            // getDouble accepts numbers and numeric strings. A missing or non-numeric field
            // throws, so the map is not moved and the caller gets the ActionJsonException error.
            double lat = latLongObject.getDouble("latitude");
            double lng = latLongObject.getDouble("longitude");
            callBack.getActivity().getMapmanager().moveTo(new LatLng(lat, lng));
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
