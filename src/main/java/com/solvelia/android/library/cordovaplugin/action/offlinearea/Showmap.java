/*
 * Handles the show-map action: it logs it, asks the activity's offline manager to show its map,
 * and replies OK as soon as showMap returns; no arguments are read and there is no error reply.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;

public class Showmap implements Action {
    private static final String TAG = "OfflineArea.ShowMap Action";

    @Override
    public void performAction(final ActionCallBack callBack) {
        TLog.d(TAG, "Showing Offline Map");

        callBack.getActivity().getOfflineManager().showMap();

        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
