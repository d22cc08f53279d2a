/*
 * Reads an array of alert-area JSON objects from the action arguments and passes each one to
 * AlertArea.update, then reports OK. Malformed arguments are turned into an error result by
 * ActionJsonException.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.annotations.AlertArea;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Addalertareas implements Action {

    private static final String TAG = "MM.AddAlertAreas";

    public void performAction(ActionCallBack callBack) {
        try {
            // The areas sit at index 2 of the argument array; if that slot is missing or not an
            // array, getJSONArray throws and the catch reports the error instead of OK.
            JSONArray alertAreaJSONArray = callBack.getArgs().getJSONArray(2);
            for (int i =0; i<alertAreaJSONArray.length(); i++) {
                AlertArea.update(callBack.getActivity(), alertAreaJSONArray.getJSONObject(i));
            }
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
