/*
 * Completes the activate-map action with an OK result at once; it reads no arguments and touches
 * no map or offline state, so repeated calls only repeat the reply.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Activatemap implements Action {
    private static final String TAG = "OfflineArea.ActivateMap Action";

    @Override
    public void performAction(ActionCallBack callBack) {
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
