/*
 * Supplies the app icon as the small notification icon for the base messaging service.
 */
package com.solvelia.mapdex;

import com.solvelia.android.library.services.SolveliaMessagingService;

public class TMMessagingService extends SolveliaMessagingService {
    @Override
    protected int getNotificationSmallIcon() {
        return R.drawable.icon;
    }
}
