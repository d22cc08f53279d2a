/*
 * Switches the map manager's telemetry setting on or off from the boolean at argument index 2,
 * then reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Setmapboxtelemetry implements Action {

    private static final String TAG = "MM.MSetMapboxTelemetry";

    public void performAction(ActionCallBack callBack) {

        try {
            // getBoolean takes true or false, including the strings "true" and "false" in any
            // case. Any other value throws before setTelemetry is called.
            boolean val = callBack.getArgs().getBoolean(2);
            callBack.getActivity().getMapmanager().setTelemetry(val);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
