/*
 * Deletes the file at a path string given as argument index 2. It answers OK when File.delete
 * reports success and ERROR otherwise, for example when nothing exists at the path or it names a
 * non-empty directory.
 */
package com.solvelia.android.library.cordovaplugin.action.files;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;
import com.solvelia.android.library.utils.TLog;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 *
 * Delete the file at the given path
 *
 */
public class Removefile implements Action {

    @Override
    public void performAction(ActionCallBack actionCallBack) {
        try {
            String fileUri = actionCallBack.getArgs().getString(2);

            // The string is taken as a plain file system path and is not parsed as a URI the way
            // Movefiletodatapath does.
            File file = new File(fileUri);
            TLog.v("Files.RemoveFile", fileUri);
            PluginResult pluginResult = new PluginResult(file.delete() ? PluginResult.Status.OK : PluginResult.Status.ERROR);
            actionCallBack.actionComplete(pluginResult);
        } catch (JSONException e) {
            actionCallBack.actionComplete(ActionJsonException.send("Files.RemoveFile", e));
        }
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }

}
