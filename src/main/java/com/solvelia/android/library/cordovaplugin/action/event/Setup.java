/*
 * Hands the calling Cordova callback context to the activity so that later events can be sent
 * through it, then answers OK. Unlike the other actions here, keepCallBack returns true, marking
 * this callback to be kept after its first result. If the activity throws IllegalStateException,
 * the error is reported through SolveLiaError with the plugin, action and event tags, and the
 * answer is ERROR.
 */
package com.solvelia.android.library.cordovaplugin.action.event;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.SolveLiaError;

import org.apache.cordova.PluginResult;

/**
 *
 * Store Cordova callback so it can be used to trigger events later if required
 *
 */
public class Setup implements Action {

    private final static String TAG = "Event.Setup Action";

    @Override
    public boolean keepCallBack()  { return true; }


    @Override
    public void performAction(ActionCallBack actionCallBack) {

        try {
            // If setCordovaCallback throws, the OK on the next line is skipped and only the ERROR
            // result from the catch block is sent.
            actionCallBack.getActivity().setCordovaCallback(actionCallBack.getCordovaCallbackContext());
            actionCallBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (IllegalStateException e) {
            new SolveLiaError.Builder(TAG, "", e)
                    .addTags(ErrorTags.CordovaPlugin, ErrorTags.Action, ErrorTags.Event)
                    .build()
                    .send();
            actionCallBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
        }

    }

}
