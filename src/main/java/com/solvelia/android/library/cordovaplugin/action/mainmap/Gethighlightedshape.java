/*
 * Reports the id of the shape currently highlighted on the main map as a JSON object with a single
 * id key. If no shape is highlighted, it sends a bare ERROR result.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.shapes.TMShapeData;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Gethighlightedshape implements Action {

    private static final String TAG = "MainMap.Gethighlightedshape Action";


    public boolean keepCallBack() {
        return false;
    }

    public void performAction(final ActionCallBack callBack) {
        TMShapeData shapeData = callBack.getActivity().getMapmanager().getHighlightedShapeData();
        // Null shape data means nothing is highlighted; the caller then gets ERROR with no message
        // rather than an empty object.
        if(shapeData == null){
            callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
        }
        else {
            try {
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK, new JSONObject().put("id", shapeData.getId())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
