/*
 * Handles the network-connection setup action by asking the activity to register its network
 * receiver, then replying OK straight away; no arguments are read, so there is no error reply.
 */
package com.solvelia.android.library.cordovaplugin.action.networkconnection;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;

public class Setup implements Action {
    private static final String TAG = "Net.Setup Action";

    @Override
    public void performAction(ActionCallBack callBack) {
        TLog.d(TAG, "Registering Network Reciever");
        callBack.getActivity().registerNetworkReceiver();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
