/*
 * Shows the number of offline reports by passing the integer at argument index 2 to the view
 * manager under OFFLINE_COUNT_KEY, then reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import android.os.Bundle;

import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Setofflinereportcount implements Action {

    private static final String TAG = "MM.SetOfflineReportCount";

    public void performAction(ActionCallBack callBack) {
        try {
            // A missing or non-integer value throws before any bundle is built, so the view
            // manager is not called and the caller gets the JSON error.
            int val = callBack.getArgs().getInt(2);
            Bundle bundle = new Bundle();
            bundle.putInt(ViewManager.OFFLINE_COUNT_KEY, val);
            callBack.getActivity().getViewManager().refreshViews(bundle);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
