/*
 * Adds one report marker to the map for each JSON object in the argument array at index 2, then
 * reports OK. JSON errors become an error result via ActionJsonException.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.annotations.Report;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Addmarker implements Action {
    private static final String TAG = "MainMap.AddMarker";
    public boolean keepCallBack() {
        return false;
    }
    public void performAction(ActionCallBack callBack) {
        try {
            JSONArray reportJSONArray = callBack.getArgs().getJSONArray(2);
            for (int i =0; i<reportJSONArray.length(); i++) {
                Report.addReportMarker(callBack.getActivity(), reportJSONArray.getJSONObject(i));
                try {
                    // Blocks the calling thread for 100 ms after each marker, so n reports delay
                    // the OK result by at least n × 100 ms; for example, 5 reports take at least
                    // 500 ms. An interrupt ends that pause early and the loop carries on.
                    Thread.sleep(100);
                } catch (Exception ignored) {
                }
            }
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }
}
