/*
 * Lists the entry names in the activity's files directory and answers OK with an object of the
 * form {"files": ["a.txt", "b.jpg"]}. Only bare names are returned, not paths, and the listing is
 * one level deep: a subdirectory's name appears but its contents are not read. A JSONException
 * while building the result becomes the answer produced by ActionJsonException.send.
 */
package com.solvelia.android.library.cordovaplugin.action.files;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Retrieve a list of files located in the app's data directory.
 *
 */
public class Getdatafiles implements Action {

    private final static String TAG = "Files.GetDataFiles";

    @Override
    public void performAction(ActionCallBack callBack) {

        JSONArray filesArray;
        try {
            filesArray = new JSONArray();
            File dataDir = callBack.getActivity().getFilesDir();
            File[] files = dataDir.listFiles();
            // listFiles promises no order, so the array keeps whatever order the file system
            // returns.
            for (File file : files) {
                filesArray.put(file.getName());
            }

            JSONObject returnObj = new JSONObject();
            returnObj.put("files", filesArray);

            callBack.actionComplete(new PluginResult(PluginResult.Status.OK, returnObj));
        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }

    }

    @Override
    public boolean keepCallBack() { return false; }

}
