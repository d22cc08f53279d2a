/*
 * Registers the signed-in user with the Raygun client, stores an auth token and client ID as the
 * current UserInfo on the activity, and starts the report downloader service before answering OK.
 * A missing key ends in the ActionJsonException result. AuthToken and ClientID are read only after
 * SetUser, so if either is missing the Raygun user is already set but no UserInfo is stored.
 */
package com.solvelia.android.library.cordovaplugin.action.login;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.info.UserInfo;
import com.solvelia.android.library.utils.ActionJsonException;

import main.java.com.mindscapehq.android.raygun4android.RaygunClient;
import main.java.com.mindscapehq.android.raygun4android.messages.RaygunUserInfo;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Store the signed in user's info and start the report downloader
 *
 */
public class Signin implements Action {

    private final static String TAG = "LogIn.SignIn";

    @Override
    public boolean keepCallBack()  { return false; }

    @Override
    public void performAction(ActionCallBack callBack) {

        try {
            // Argument index 2 must be an object holding the keys Identifier, FirstName, LastName,
            // Email, Uuid, AuthToken and ClientID. getString throws JSONException for any key that
            // is absent.
            JSONObject userInfo = callBack.getArgs().getJSONObject(2);
            // The user is registered as not anonymous, and the full name is built by joining
            // FirstName and LastName with a single space.
            RaygunUserInfo raygunUserInfo = new RaygunUserInfo(
                    userInfo.getString("Identifier"), // identifier
                    userInfo.getString("FirstName"), // first name
                    // Will display as {FirstName} {LastName}
                    userInfo.getString("FirstName") + " " + userInfo.getString("LastName"), // full name
                    userInfo.getString("Email"), // email
                    userInfo.getString("Uuid"), // uuid
                    false // anonymous
            );

            RaygunClient.SetUser(raygunUserInfo);

            UserInfo currentUser = new UserInfo(userInfo.getString("AuthToken"), userInfo.getString("ClientID"));
            UserInfo.setCurrentUserInfo(currentUser, callBack.getActivity());
            callBack.getActivity().startReportDownloaderService();

            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));

        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }

    }

}
