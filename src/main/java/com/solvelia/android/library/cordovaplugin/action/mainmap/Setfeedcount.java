/*
 * Shows an unread feed count by reading an integer at argument index 2 and handing it to the view
 * manager under UNREAD_KEY, then reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import android.os.Bundle;

import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Setfeedcount implements Action {

    private static final String TAG = "MainMap.Setfeedcount";

    public boolean keepCallBack() {
        return false;
    }

    public void performAction(ActionCallBack callBack) {
        try {
            // getInt accepts numbers and numeric strings, truncating a double such as 3.7 to 3. A
            // missing or non-numeric value skips the refresh and reports the JSON error.
            int val = callBack.getArgs().getInt(2);
            Bundle bundle = new Bundle();
            bundle.putInt(ViewManager.UNREAD_KEY, val);
            callBack.getActivity().getViewManager().refreshViews(bundle);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }
}
