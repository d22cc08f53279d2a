package com.solvelia.android.library.cordovaplugin.action.files;

import android.net.Uri;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Retrieve the app's data directory path
 *
 */
public class Getdatapath implements Action {

    private final static String TAG = "Files.GetDataPath";

    @Override
    public void performAction(ActionCallBack callBack) {

        try {
            File dataDir = callBack.getActivity().getFilesDir();
            // Uri.fromFile gives no trailing slash, so one is added, and a bare name such as the
            // one Movefiletodatapath returns can then be appended directly.
            String dataPath = Uri.fromFile(dataDir).toString() + "/";

            JSONObject returnObj = new JSONObject();
            returnObj.put("path", dataPath);

            callBack.actionComplete(new PluginResult(PluginResult.Status.OK, returnObj));

        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }

    }

    @Override
    public boolean keepCallBack() { return false; }

}
