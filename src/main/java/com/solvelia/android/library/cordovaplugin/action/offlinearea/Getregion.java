/*
 * Fills the shared GetRegion action's getBounds hook with the lat/lng bounds of the offline
 * manager's visible region.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.action.shared.GetRegion;

public class Getregion extends GetRegion {
    private static final String TAG = "Offline.GetRegion Action";

    @Override
    @Nullable
    protected LatLngBounds getBounds(ActionCallBack callBack) {
        VisibleRegion region = callBack.getActivity().getOfflineManager().getRegion();
        // Null passes straight through when the manager has no visible region, so any caller of
        // getBounds must handle a null result.
        return region == null ? null : region.latLngBounds;
    }
}
