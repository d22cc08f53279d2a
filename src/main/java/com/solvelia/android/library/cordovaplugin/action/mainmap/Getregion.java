/*
 * Plugs the main map into the shared GetRegion base action by returning the latLngBounds of the
 * map manager's current region from getBounds.
 */
package com.solvelia.android.library.cordovaplugin.action.mainmap;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.action.shared.GetRegion;

public class Getregion extends GetRegion {

    private static final String TAG = "MaM.GetRegion Action";

    @Override
    protected LatLngBounds getBounds(ActionCallBack callBack) {
        return callBack.getActivity().getMapmanager().getRegion().latLngBounds;
    }
}
