/*
 * Resets the Cordova activity through its own reset method and reports OK. It reads no arguments,
 * so there is no JSON error path.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Reset implements Action {

    public void performAction(ActionCallBack callBack) {
        callBack.getActivity().reset();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    public boolean keepCallBack() {
        return false;
    }
}
