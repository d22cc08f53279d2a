/*
 * Handles the offline-area setup action by calling setup on the activity's offline manager and
 * replying OK as soon as that call returns; arguments are ignored.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Setup implements Action {
    @Override
    public void performAction(ActionCallBack callBack) {
        callBack.getActivity().getOfflineManager().setup();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
