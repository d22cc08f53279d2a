/*
 * Takes an array of pin URL strings at argument index 2 and constructs a ReportPin for each one,
 * then reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.annotations.ReportPin;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Downloadpins implements Action {

    private static final String TAG = "MM.DownloadPins";

    public void performAction(ActionCallBack callBack) {
        try {
            JSONArray pinUrlJSONArray = callBack.getArgs().getJSONArray(2);
            for (int i =0; i<pinUrlJSONArray.length(); i++) {
                // The new ReportPin is not stored here, so whatever effect this action has comes
                // from the ReportPin constructor itself; the null and false arguments are
                // interpreted by ReportPin.
                new ReportPin(callBack.getActivity(), null, pinUrlJSONArray.getString(i), false);
            }
            // OK is sent as soon as the last ReportPin has been constructed.
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
