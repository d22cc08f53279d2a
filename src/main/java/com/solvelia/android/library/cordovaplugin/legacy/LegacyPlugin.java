/*
 * Defines the shared base for action handlers that sit behind the Cordova plugin, giving each the
 * host CordovaInterface and the owning SolveLiaCordovaPlugin. A handler gets both through the
 * constructor and reports through execute.
 */
package com.solvelia.android.library.cordovaplugin.legacy;

import com.solvelia.android.library.cordovaplugin.SolveLiaCordovaPlugin;
import com.solvelia.android.library.cordovaplugin.UnsupportedCordovaActionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;

public abstract class LegacyPlugin {
    protected CordovaInterface cordova;
    protected SolveLiaCordovaPlugin tmPlugin;

    public LegacyPlugin(CordovaInterface cordova, SolveLiaCordovaPlugin tmPlugin) {
        this.cordova = cordova;
        this.tmPlugin = tmPlugin;
    }

    /**
     * TMLocation returns true for the actions it knows and false for any other action.
     */
    abstract public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException, UnsupportedCordovaActionException;
}
