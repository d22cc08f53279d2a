/*
 * Template for actions that report a map region. A subclass returns LatLngBounds from getBounds,
 * and performAction turns them into an object with "sw" and "ne" entries, each holding latitude
 * and longitude. A null bounds, or any NullPointerException inside the block, is logged as a
 * warning and answered with a bare ERROR result. JSON failures go through ActionJsonException.
 */
package com.solvelia.android.library.cordovaplugin.action.shared;

import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;
import com.solvelia.android.library.utils.TLog;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetRegion implements Action {

    private static final String TAG = "GetRegion Abstract";

    @Override
    public boolean keepCallBack() {
        return false;
    }

    @Override
    public void performAction(ActionCallBack callBack) {
        try {
            LatLngBounds bounds = getBounds(callBack);
            if (bounds == null) {
                // Throwing here sends a null bounds into the same catch as any other
                // NullPointerException raised while reading the bounds, so there is one ERROR path
                // for both.
                throw new NullPointerException("Bounds is null");
            }
            JSONObject regionObject = new JSONObject();
            JSONObject sw = new JSONObject();
            JSONObject ne = new JSONObject();

            // South-west pairs the southern latitude with the western longitude, and north-east
            // pairs the northern latitude with the eastern longitude.
            sw.put("latitude", bounds.getLatSouth());
            sw.put("longitude", bounds.getLonWest());
            ne.put("latitude", bounds.getLatNorth());
            ne.put("longitude", bounds.getLonEast());

            regionObject.put("sw", sw);
            regionObject.put("ne", ne);

            callBack.actionComplete(new PluginResult(PluginResult.Status.OK, regionObject));

        } catch (NullPointerException ex) {
            TLog.w(TAG, "Null Pointer:" + ex.getMessage());
            callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));

        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }
    }

    /**
     * Null is allowed here; performAction answers it with ERROR rather than failing.
     */
    @Nullable
    protected abstract LatLngBounds getBounds(ActionCallBack callBack);
}
