/*
 * Calls hide on the activity's signature canvas manager, then completes the Cordova call with a
 * plain OK result; no arguments are read.
 */
package com.solvelia.android.library.cordovaplugin.action.signaturecanvas;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Hide implements Action {

    @Override
    public void performAction(ActionCallBack callBack) {
        callBack.getActivity().getSignatureCanvasManager().hide();
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
