/*
 * Copies the file named by a URI argument into the activity's files directory under a
 * timestamp-prefixed name, deletes the source, and answers OK with the new name. Bad or missing
 * JSON yields the ActionJsonException result. I/O failures and malformed URIs are logged through
 * TLog and answered with ERROR. Both channels are closed in the finally block on every path.
 */
package com.solvelia.android.library.cordovaplugin.action.files;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Move a file from the user location to the apps location.
 *
 * @param String[2] = source file uri
 *
 */
public class Movefiletodatapath implements Action {

    private final static String TAG = "Files.MoveFileToDataPath";

    @Override
    public void performAction(ActionCallBack callBack) {
        FileChannel src = null;
        FileChannel dst = null;

        try {
            JSONObject args = callBack.getArgs().getJSONObject(2);

            JSONObject returnObj = new JSONObject();
            File source = new File(URI.create(args.getString("url")));
            // Whole seconds since the epoch. At 1700000000, a source named a.jpg is stored as
            // 1700000000_a.jpg.
            Long date = System.currentTimeMillis() / 1000L;
            String newFileName = date.toString() + "_" + source.getName();
            File dest = new File( callBack.getActivity().getFilesDir().getPath(), newFileName);

            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(dest).getChannel();
            // transferTo may copy less than asked, so it is called until the whole file is copied
            for (long done = 0; done < src.size(); ) {
                done += src.transferTo(done, src.size() - done, dst);
            }

            // The source channel is closed before its file is deleted. The finally block closes it
            // again, and closing an already closed FileChannel has no effect.
            src.close();
            source.delete();

            // return the new file name
            returnObj.put("name", newFileName);
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK, returnObj));

        } catch (JSONException e){
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        } catch (IOException | IllegalArgumentException e) {
            TLog.e(new SolveLiaError.Builder()
                    .setThrowable(e)
                    .setTag(TAG)
                    .build()
            );
            callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
        } finally {
            // Each channel is closed in its own try, so a failure closing one does not stop the
            // other from being closed. Errors here are only logged and do not change the result.
            try {
                if (src != null) src.close();
        } catch (IOException e) {
                TLog.e(new SolveLiaError.Builder()
                        .setThrowable(e)
                        .setTag(TAG)
                        .build());
            }

            try {
                if (dst != null) dst.close();
            } catch (IOException e) {
                TLog.e(new SolveLiaError.Builder()
                        .setThrowable(e)
                        .setTag(TAG)
                        .build()
                );
            }
        }

    }

    @Override
    public boolean keepCallBack() { return false; }

}
