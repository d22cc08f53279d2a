/*
 * Marks the web view active again and reports OK to the Cordova caller; it is the counterpart of
 * the action that sets the view inactive.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SolveLiaWebView;

public class Deactivate implements Action {

    private static final String TAG = "MainMap.Dectivate";


    public boolean keepCallBack() {
        return false;
    }

    public void performAction(final ActionCallBack callBack) {
        final SolveLiaWebView webView = callBack.getActivity().getWebView();
        // Runs through the web view's post queue, so the active flag changes and the result is
        // sent only after performAction has returned.
        webView.post(new Runnable() {
            @Override
            public void run() {
                TLog.d(TAG, "WebView Active");
                webView.setActive(true);
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
            }
        });
    }
}
