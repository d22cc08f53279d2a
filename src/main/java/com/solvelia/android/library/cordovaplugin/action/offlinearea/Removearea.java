/*
 * Removes one offline area whose id arrives as a number at argument index 2. The id is passed
 * straight to the offline manager, and the reply is sent from the manager's removal callback: OK
 * when the area is removed, ERROR when it is not. An unreadable id completes the call at once with
 * the JSON error result.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.offline.OfflineAreaRemovedCallback;
import com.solvelia.android.library.utils.ActionJsonException;

import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class Removearea implements Action {
    private static final String TAG = "Offline.RemoveArea";

    @Override
    public boolean keepCallBack() {
        return false;
    }

    @Override
    public void performAction(final ActionCallBack callBack) {
        try {
            // Unlike the create and state actions, the id is read directly as a long, not parsed
            // out of a JSON string; the id and area list handed back to either callback are
            // ignored.
            callBack.getActivity().getOfflineManager().removeArea(callBack.getArgs().getLong(2), new OfflineAreaRemovedCallback() {
                @Override
                public void areaRemoved(long id, List<OfflineRegion> areas) {
                    callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
                }

                @Override
                public void removeFailed(long id, List<OfflineRegion> areas) {
                    callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
                }
            });
        } catch (JSONException ex) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex));
        }
    }
}
