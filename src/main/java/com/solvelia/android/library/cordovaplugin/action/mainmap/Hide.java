/*
 * Hides the main map through the map manager and reports OK straight away. Nothing is posted, so
 * the work runs on whatever thread invoked performAction.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Hide implements Action {

    private static final String TAG = "MainMap.Hide Action";

    public boolean keepCallBack() {
        return false;
    }

    public void performAction(ActionCallBack callBack) {
        callBack.getActivity().getMapmanager().displayMap(false);
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }
}
