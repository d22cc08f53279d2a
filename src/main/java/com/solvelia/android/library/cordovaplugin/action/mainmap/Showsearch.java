/*
 * Turns the search view on and hands it the search parameters. The JSON object at argument index 2
 * is serialized to a string and sent with SEARCH_ACTIVE_KEY set to true in one bundle to the view
 * manager, then OK is reported.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import android.os.Bundle;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Showsearch implements Action {

    private static final String TAG = "MM.ShowSearch";

    public void performAction(ActionCallBack callBack) {
        final CordovaActivity activity = callBack.getActivity();

        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ViewManager.SEARCH_ACTIVE_KEY, true);
            // If index 2 is missing or not an object, this throws before refreshViews, so the view
            // manager is not called and the caller gets the JSON error.
            JSONObject object = callBack.getArgs().getJSONObject(2);
            // Bundle has no JSON type, so the object travels as its string form, passed through
            // unchecked whatever fields it holds.
            bundle.putString(ViewManager.SEARCH_PARAMS_KEY, object.toString());

            activity.getViewManager().refreshViews(bundle);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
