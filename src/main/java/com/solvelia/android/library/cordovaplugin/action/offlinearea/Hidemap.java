/*
 * Handles the hide-map action: it logs the request, asks the activity's offline manager to hide
 * its map, and then replies OK at once, without reading arguments or waiting for the manager.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;

public class Hidemap implements Action {
    private static final String TAG = "OfflineArea.HideMap Action";

    @Override
    public void performAction(ActionCallBack callBack) {
        TLog.d(TAG, "Hide Offline Map");
        callBack.getActivity().getOfflineManager().hideMap();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
