package com.solvelia.android.library.cordovaplugin;

import com.solvelia.android.library.CordovaActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;

/**
 * Contact object to the cordovaPlugin that called the action.
 */
public interface ActionCallBack {
    /**
     * An easy function to call when the action is complete.
     * @param result the result of the action.
     */
    void actionComplete(PluginResult result);

    /**
     * Access to the cordova callback context of the call.
     * @return the CallbackContext
     */
    CallbackContext getCordovaCallbackContext();

    /**
     * Gives access to the rootActivity for context objects.
     * @return the CordovaActivity
     */
    CordovaActivity getActivity();

    /**
     * The arguments sent to the action.
     * @return CordovaArgs
     */
    CordovaArgs getArgs();
}
