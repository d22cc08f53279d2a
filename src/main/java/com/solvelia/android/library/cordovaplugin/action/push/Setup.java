/*
 * Fetches the current Firebase Cloud Messaging token and, when one exists, pushes it to the web
 * layer as a Token event. The Cordova call completes OK in every case: token missing, token sent,
 * or token event failing on JSON.
 */
package com.solvelia.android.library.cordovaplugin.action.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.event.push.Token;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Setup implements Action {

    private static final String TAG = "Push.Setup Action";

    @Override
    public void performAction(ActionCallBack callBack) {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // getToken returns null while no token has been generated yet, and then nothing is sent.
        if (refreshedToken != null) {
            TLog.d(TAG, "FCM Token received");
            try {
                new Token(callBack.getActivity(), refreshedToken).send();
            } catch (JSONException ex) {
                // A JSON failure is only logged, so the caller still receives the OK result below.
                TLog.e(new SolveLiaError.Builder(TAG, "Unable to send token to cordova", ex).build());
            }
        }
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
