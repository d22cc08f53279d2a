/*
 * Fills the shared GetCenter action's getCenter hook with the centre point held by the activity's
 * offline manager, so this class only chooses where the centre comes from.
 */
package com.solvelia.android.library.cordovaplugin.action.offlinearea;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.cordovaplugin.action.shared.GetCenter;

public class Getcenter extends GetCenter {
    private static final String TAG = "Offline.GetCenter Action";

    @Override
    protected LatLng getCenter(ActionCallBack callBack) {
        return callBack.getActivity().getOfflineManager().getCenter();
    }

}
