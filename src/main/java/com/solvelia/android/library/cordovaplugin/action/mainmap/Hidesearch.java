/*
 * Turns the search view off by sending the view manager a bundle that carries only
 * SEARCH_ACTIVE_KEY set to false, then reports OK.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import android.os.Bundle;

import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Hidesearch implements Action {

    public void performAction(final ActionCallBack callBack) {
        // There is no JSON to parse, so this action has no error path.
        Bundle bundle = new Bundle();
        bundle.putBoolean(ViewManager.SEARCH_ACTIVE_KEY, false);
        callBack.getActivity().getViewManager().refreshViews(bundle);
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    public boolean keepCallBack() {
        return false;
    }
}
