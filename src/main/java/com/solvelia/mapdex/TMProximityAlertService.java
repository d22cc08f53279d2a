/*
 * Supplies the app icon as the small notification icon for the base proximity alert service.
 */
package com.solvelia.mapdex;

import com.solvelia.android.library.services.SolveliaProximityAlertService;

public class TMProximityAlertService extends SolveliaProximityAlertService {

    @Override
    protected int getNotificationSmallIcon() {
        return R.drawable.icon;
    }
}
