/*
 * Completes the Cordova call at once with a plain OK result that carries no data; it reads no
 * arguments, changes no activity state and answers false from keepCallBack.
 */
package com.solvelia.android.library.cordovaplugin.action.push;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Clearlaunchnotification implements Action {

    private static final String TAG = "Push.ClrLaunch Action";

    @Override
    public void performAction(ActionCallBack callBack) {
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
