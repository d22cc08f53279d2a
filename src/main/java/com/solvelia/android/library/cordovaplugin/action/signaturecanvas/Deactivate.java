package com.solvelia.android.library.cordovaplugin.action.signaturecanvas;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

/**
 * Deactivates the signature canvas.
 */
public class Deactivate implements Action {

    @Override
    public void performAction(ActionCallBack callBack) {
        callBack.getActivity().getSignatureCanvasManager().deactivate();
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
