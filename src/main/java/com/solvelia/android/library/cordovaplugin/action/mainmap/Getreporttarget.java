/*
 * Returns the main map's report target as JSON with latitude and longitude, and adds shapeID only
 * when the target lies on a shape. JSON errors are turned into an error result through
 * ActionJsonException.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.MapManager;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Getreporttarget implements Action {

    private static final String TAG = "MainMap.Getreporttarget Action";

    public void performAction(ActionCallBack callBack) {
        MapManager.ReportTarget reportTarget = callBack.getActivity().getMapmanager().getReportTarget();
        try {
            JSONObject response = new JSONObject();
            response.put("latitude", reportTarget.latitude);
            response.put("longitude", reportTarget.longitude);
            // Off any shape, the shapeID key is left out entirely rather than set to null, so
            // callers should test whether the key exists.
            if (reportTarget.isOnShape) {
                response.put("shapeID", reportTarget.shapeID);
            }
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK, response));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
