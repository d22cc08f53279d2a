/*
 * Deletes a named file from the activity's files directory. It answers OK only when the resolved
 * file lies inside that directory and File.delete succeeds; every other case answers ERROR.
 * isInsideDirectory compares canonical paths, so a name that climbs out through ".." or a symbolic
 * link is refused before anything is deleted.
 */
package com.solvelia.android.library.cordovaplugin.action.files;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Remove a file from the app's data directory
 *
 * @param String[2] = file name
 *
 */
public class Removefilefromdatapath implements Action {

    private final static String TAG = "Files.RemoveFileFromDataPath";

    @Override
    public void performAction(ActionCallBack callBack) {
        try {
            JSONObject args = callBack.getArgs().getJSONObject(2);

            File dataDir = callBack.getActivity().getFilesDir();
            File file = new File(dataDir.getPath(), args.getString("name"));

            if (isInsideDirectory(dataDir, file) && file.delete())
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
            else
                callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
        } catch (JSONException e){
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }

    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The added separator stops a sibling from matching by prefix. With a base of
            // /data/files/, /data/files2/a is rejected and /data/files/a is accepted. The
            // directory itself also fails, since its canonical path has no trailing separator.
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean keepCallBack() { return false; }

}
