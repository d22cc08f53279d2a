/*
 * Plugs the main map into the shared GetCenter base action by returning the map manager's current
 * center coordinate from the getCenter hook it overrides.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.action.shared.GetCenter;

public class Getcenter extends GetCenter {

    private static final String TAG = "MM.GetCenter Action";

    @Override
    protected LatLng getCenter(ActionCallBack callBack) {
        return callBack.getActivity().getMapmanager().getCenter();
    }
}
