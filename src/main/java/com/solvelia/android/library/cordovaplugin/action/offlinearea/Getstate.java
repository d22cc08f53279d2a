/*
 * Looks up the download state of one offline area and replies with that state as a number. The
 * area is named by the id in a JSON string at argument index 2. The offline manager answers
 * asynchronously through a status callback, so the call is completed inside onStatus or onError,
 * not at the end of performAction. Bad JSON or a missing id completes the call at once with the
 * JSON error result.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.event.offline.DownloadProgress;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Getstate implements Action {
    private static final String TAG = "OfflineArea.GetState Action";

    @Override
    public void performAction(final ActionCallBack callBack) {
        try {
            JSONObject offlineJSON = JSONObjectInstrumentation.init(callBack.getArgs().getString(2));

            long id = offlineJSON.getLong("id");

            callBack.getActivity().getOfflineManager().getState(id, new OfflineRegion.OfflineRegionStatusCallback() {
                @Override
                public void onStatus(OfflineRegionStatus status) {
                    // Unknown survives only when the region is not complete and its download state
                    // is neither inactive nor active; completeness is checked first, so a finished
                    // region reports Complete whatever its download state.
                    DownloadProgress.OfflineState state = DownloadProgress.OfflineState.Unknown;
                    if (status.isComplete()) {
                        state = DownloadProgress.OfflineState.Complete;
                    } else if (status.getDownloadState() == OfflineRegion.STATE_INACTIVE) {
                        state = DownloadProgress.OfflineState.Inactive;
                    } else if (status.getDownloadState() == OfflineRegion.STATE_ACTIVE) {
                        state = DownloadProgress.OfflineState.Active;
                    }

                    // The reply carries the ordinal rather than the name, so the numbers the
                    // caller sees follow the declaration order of OfflineState and shift if its
                    // constants are reordered.
                    callBack.actionComplete(
                            new PluginResult(
                                    PluginResult.Status.OK,
                                    state.ordinal()
                            )
                    );
                }

                @Override
                public void onError(String error) {
                    // The error text passed in is dropped; the caller gets only a bare ERROR
                    // status.
                    callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
                }
            });
        } catch (JSONException ex) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex));
        }
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
