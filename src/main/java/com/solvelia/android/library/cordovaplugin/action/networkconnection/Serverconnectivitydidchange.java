/*
 * Handles a report that server reachability changed. It reads a boolean flag from the call's
 * arguments, passes it to the activity along with a fixed true, and completes the call with OK, or
 * with the JSON error result when the flag can't be read.
 */
package com.solvelia.android.library.cordovaplugin.action.networkconnection;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Serverconnectivitydidchange implements Action {
    private static final String TAG = "NetworkConnection.ServerConnectivityDidChange";

    @Override
    public void performAction(final ActionCallBack callBack) {
        try {
            // The flag sits at argument index 2; if getBoolean throws JSONException there, the
            // catch below turns it into an error reply and the activity is left unchanged.
            boolean connectivity = callBack.getArgs().getBoolean(2);
            TLog.d(TAG, "Received ServerConnectivityDidChange: " + connectivity);
            callBack.getActivity().setHasServerConnectivity(connectivity, true);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex));
        }
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
