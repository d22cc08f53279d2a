/*
 * Replies to the free-disk-size action with OK and the byte count that DiskInfo reports as
 * available on internal storage, sent as a numeric result; it takes no arguments and has no
 * failure path.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.DiskInfo;

import org.apache.cordova.PluginResult;

public class Getfreedisksize implements Action {
    private static final String TAG = "Offline.GetFreeDiskSize Action";

    @Override
    public boolean keepCallBack() {
        return false;
    }

    @Override
    public void performAction(ActionCallBack callBack) {
        long freeSpace = DiskInfo.internalBytesAvailable();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK, freeSpace));
    }
}
