/*
 * Asks the activity's signature canvas manager for its image as a string and returns it as the OK
 * payload. A null image is answered with a bare ERROR result, so a caller never receives an OK
 * without an image.
 */
package com.solvelia.android.library.cordovaplugin.action.signaturecanvas;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Getimage implements Action {

    @Override
    public void performAction(ActionCallBack callBack) {
        String base64Image = callBack.getActivity().getSignatureCanvasManager().getImage();
        PluginResult pluginResult = base64Image == null
                ? new PluginResult(PluginResult.Status.ERROR)
                : new PluginResult(PluginResult.Status.OK, base64Image);
        callBack.actionComplete(pluginResult);
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
