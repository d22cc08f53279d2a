/*
 * Handles the clear-areas action by asking the activity's offline manager to clear its areas, then
 * replying OK as soon as that call returns, without waiting on any manager callback.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Clearareas implements Action {
    private static final String TAG = "Offline.ClearAreas";

    @Override
    public boolean keepCallBack() {
        return false;
    }

    @Override
    public void performAction(ActionCallBack callBack) {
        callBack.getActivity().getOfflineManager().clearAreas();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }
}
