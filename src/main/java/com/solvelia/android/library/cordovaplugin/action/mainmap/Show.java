/*
 * Shows the main map through the map manager, logs the step, and reports OK. It takes no arguments
 * and calls displayMap directly on the invoking thread, without posting.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;

public class Show implements Action {

    private static final String TAG = "MainMap.Show Action";

    public void performAction(ActionCallBack callBack) {
        TLog.d(TAG, "Showing Map");
        callBack.getActivity().getMapmanager().displayMap(true);
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    public boolean keepCallBack() {
        return false;
    }
}
