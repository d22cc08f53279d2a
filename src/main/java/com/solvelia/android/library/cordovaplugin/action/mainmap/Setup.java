/*
 * Passes the workingOffline text to the view manager under OFFLINE_TEXT_KEY and reports OK. The
 * text comes from the workingOffline field of the JSON object at argument index 2.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import android.os.Bundle;

import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Setup implements Action {

    private static final String TAG = "MainMap.Setup Action";

    public boolean keepCallBack() {
        return false;
    }

    public void performAction(ActionCallBack callBack) {
        try {
            Bundle bundle = new Bundle();
            // Both the object and its workingOffline field must be present. If either is missing,
            // getJSONObject or getString throws, refreshViews is skipped and the caller gets the
            // JSON error.
            String offlineText = callBack.getArgs().getJSONObject(2).getString("workingOffline");
            bundle.putString(ViewManager.OFFLINE_TEXT_KEY, offlineText);
            callBack.getActivity().getViewManager().refreshViews(bundle);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }
}
