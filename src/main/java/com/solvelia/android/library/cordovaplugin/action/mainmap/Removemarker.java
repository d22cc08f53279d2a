/*
 * Removes the report marker matching each JSON object in the array at argument index 2, then
 * reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.annotations.Report;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Removemarker implements Action {

    private static final String TAG = "MainMap.RemoveMarker";

    public boolean keepCallBack() {
        return false;
    }

    public void performAction(ActionCallBack callBack) {
        try {
            JSONArray reportJSONArray = callBack.getArgs().getJSONArray(2);
            for (int i =0; i<reportJSONArray.length(); i++) {
                // Unlike adding, removal takes no activity and has no pause between items. If an
                // element is not an object, markers earlier in the array stay removed and the
                // caller gets only the JSON error.
                Report.removeReportMarker(reportJSONArray.getJSONObject(i));
            }
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }


}
