/*
 * Creates an offline map area from a JSON string at argument index 2. The string must hold a
 * numeric id and a region with ne and sw corners, each carrying latitude and longitude. The two
 * corners become a bounds object that is handed to the offline manager. The call is completed
 * later, from the manager's created or failed callback. Any missing field or bad JSON completes it
 * at once with the JSON error result instead.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.offline.OfflineAreaCreatedCallBack;
import com.solvelia.android.library.offline.TMOfflineRegion;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Createarea implements Action {
    private static final String TAG = "OfflineArea.CreateArea";

    @Override
    public boolean keepCallBack() {
        return false;
    }

    @Override
    public void performAction(final ActionCallBack callBack) {
        try {
            JSONObject offlineJSON = JSONObjectInstrumentation.init(callBack.getArgs().getString(2));

            final long id = offlineJSON.getLong("id");

            JSONObject region = offlineJSON.getJSONObject("region");
            JSONObject ne = region.getJSONObject("ne");
            JSONObject sw = region.getJSONObject("sw");


            // Both corners are added as included points, so the bounds are the box around them;
            // for example, ne (10, 20) and sw (5, 15) give latitudes 5 to 10 and longitudes 15 to
            // 20.
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .include(new LatLng(ne.getDouble("latitude"), ne.getDouble("longitude")))
                    .include(new LatLng(sw.getDouble("latitude"), sw.getDouble("longitude")))
                    .build();

            // performAction returns before creation ends, so the reply comes from here:
            // offlineAreaCreated sends OK and offlineAreaFailed sends a bare ERROR with no
            // message; neither uses the wrapper it receives.
            callBack.getActivity().getOfflineManager().createArea(id, latLngBounds, new OfflineAreaCreatedCallBack() {
                @Override
                public void offlineAreaCreated(TMOfflineRegion wrapper) {
                    callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
                }

                @Override
                public void offlineAreaFailed(TMOfflineRegion wrapper) {
                    callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
                }
            });
        } catch (JSONException ex) {
            callBack.actionComplete(ActionJsonException.send(TAG, ex));
        }
    }
}
