/*
 * Sets the main map's style from a name at argument index 2: "streets" selects STREETS and
 * "satellite" selects SATELLITE, matched without regard to case. Any other name is logged and
 * answered with a bare ERROR. A missing argument becomes the ActionJsonException error.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

import java.util.Locale;

public class Setmapstyle implements Action {

    private static final String TAG = "MM.SetMapStyle Action";

    public void performAction(ActionCallBack callBack) {
        try {
            // Lower-cased in the root locale, so the comparison below holds in every default locale.
            String mapString = callBack.getArgs().getString(2).toLowerCase(Locale.ROOT);
            CordovaActivity main = callBack.getActivity();
            // For example, "Satellite" lowers to "satellite" and picks SATELLITE, while "sat"
            // falls through to the ERROR branch without touching the map.
            if (mapString.equals("streets")) {
                main.getMapmanager().setMapStyle(MapStyleEnum.STREETS);
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
            } else if (mapString.equals("satellite")) {
                main.getMapmanager().setMapStyle(MapStyleEnum.SATELLITE);
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
            } else {
                TLog.d(TAG, "Invalid map type specified");
                // No message is attached, so the caller sees only the ERROR status and must rely
                // on the log for the reason.
                callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
            }
        } catch (JSONException ex1) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex1));
        }
    }

    public boolean keepCallBack() {
        return false;
    }
}
