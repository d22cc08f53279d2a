/*
 * Template for actions that report a map centre. A subclass supplies the LatLng through getCenter,
 * and performAction writes it as a JSON object with "latitude" and "longitude" and completes the
 * call OK. JSON errors become an error result via ActionJsonException.
 */
package com.solvelia.android.library.cordovaplugin.action.shared;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetCenter implements Action {

    private static final String TAG = "GetCenter Abstract";

    @Override
    public boolean keepCallBack() {
        return false;
    }

    @Override
    public void performAction(ActionCallBack callBack) {
        try {
            JSONObject centerJSON = new JSONObject();

            LatLng center = getCenter(callBack);
            centerJSON.put("latitude", center.getLatitude());
            centerJSON.put("longitude", center.getLongitude());

            callBack.actionComplete(new PluginResult(PluginResult.Status.OK, centerJSON));

        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }
    }

    /**
     * Should not return null: performAction reads latitude from the result with no null check, and
     * only JSONException is caught.
     */
    protected abstract LatLng getCenter(ActionCallBack callBack);

}
