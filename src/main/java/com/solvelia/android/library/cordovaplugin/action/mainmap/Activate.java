/*
 * Marks the web view inactive and clears the map's focused marker, then reports OK to the Cordova
 * caller.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SolveLiaWebView;

public class Activate implements Action {

    private static final String TAG = "MainMap.Activate Action";

    public boolean keepCallBack() {
        return false;
    }

    public void performAction(final ActionCallBack callBack) {

        final SolveLiaWebView webView = callBack.getActivity().getWebView();
        // Posted to the web view's message queue, so all three steps run later on that view's
        // thread and performAction returns before the result is sent.
        webView.post(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "Setting WebView Inactive");
                webView.setActive(false);
                callBack.getActivity().getMapmanager().unfocusMarker();
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
            }
        });
    }
}
