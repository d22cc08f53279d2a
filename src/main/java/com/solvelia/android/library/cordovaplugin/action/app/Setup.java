/*
 * Configures the app from the JavaScript setup call. It reads the argument object at index 2 and
 * builds an AppInfo from the brand, app id, server list and optional shape and map sections. It
 * stores that as the current app info, resets the map style and answers once with OK; any
 * JSONException while reading ends the call with the ActionJsonException result instead.
 */
package com.solvelia.android.library.cordovaplugin.action.app;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.MapInfo;
import com.solvelia.android.library.info.ShapeInfo;
import com.solvelia.android.library.utils.ActionJsonException;

import java.util.ArrayList;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setup implements Action {
    private static final String TAG = "App.Setup";

    @Override
    public void performAction(ActionCallBack callBack) {
        try {
            JSONObject data = callBack.getArgs().getJSONObject(2);
            JSONArray serversJSON = data.getJSONArray("servers");
            // Servers keep their array order, so ["a","b"] gives "a" then "b"; a missing or
            // non-array servers key throws before anything is stored.
            ArrayList<String> servers = new ArrayList<>(serversJSON.length());
            for (int i = 0; i < serversJSON.length(); i++) {
                servers.add(serversJSON.getString(i));
            }

            // Shape
            ShapeInfo shapeInfo;
            // A shape key holding a non-object value, JSON null included, makes getJSONObject
            // throw and fails the whole setup; the map key below behaves the same.
            if (data.has("shape")) {
              shapeInfo = ShapeInfo.newShapeInfo(data.getJSONObject("shape"));
            } else {
              shapeInfo = new ShapeInfo(null, null, null, null);
            }

            // Map
            MapInfo mapInfo;
            if (data.has("map")) {
                mapInfo = new MapInfo(data.getJSONObject("map"));
            } else {
                mapInfo = new MapInfo(null, null);
            }

            // brand and appId are read before setCurrentAppInfo runs, so if either is missing, no
            // new app info is stored and the map style is left alone.
            AppInfo.setCurrentAppInfo(new AppInfo(data.getString("brand"), data.getString("appId"), servers, shapeInfo, mapInfo), callBack.getActivity());

            callBack.getActivity().getMapmanager().resetMapStyle();
            callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }
    }

    @Override
    public boolean keepCallBack() {
        return false;
    }
}
