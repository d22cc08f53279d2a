/*
 * Reads a JSON object from argument position 2 of the Cordova call, takes its "placeholder" string
 * and passes it to the signature canvas manager's show, then completes the call OK.
 */
package com.solvelia.android.library.cordovaplugin.action.signaturecanvas;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Show implements Action {

    @Override
    public void performAction(ActionCallBack callBack) {
        try {
            // Position 2 is fixed, and the first two arguments are not read here. getJSONObject
            // throws if that position is absent or holds no JSON object, and getString throws if
            // "placeholder" is missing.
            JSONObject jsonWrapper = callBack.getArgs().getJSONObject(2);
            final String placeholder = jsonWrapper.getString("placeholder");
            callBack.getActivity().getSignatureCanvasManager().show(placeholder);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
