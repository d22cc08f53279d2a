/*
 * Deletes the activity's stored current user info and then its current tile download info, and
 * answers OK. No arguments are read, so the action completes the same way whatever the caller
 * passes.
 */
package com.solvelia.android.library.cordovaplugin.action.login;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.info.UserInfo;
import com.solvelia.android.library.net.TileDownloadInfo;

import org.apache.cordova.PluginResult;

/**
 *
 * Remove all user related information from the device.
 *
 */
public class Signout implements Action {

    private final static String TAG = "LogIn.SignIn";

    @Override
    public boolean keepCallBack()  { return false; }

    @Override
    public void performAction(ActionCallBack callback) {
        UserInfo.deleteCurrentUserInfo(callback.getActivity());
        TileDownloadInfo.deleteCurrent(callback.getActivity());
        callback.actionComplete(new PluginResult(PluginResult.Status.OK));
    }

}
