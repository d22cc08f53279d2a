/*
 * Connects the base network-change handler to a runnable that restarts TMReportDownloaderService.
 * The static factory is shared, so other entry points restart the same service in the same way.
 */
package com.solvelia.mapdex;

import android.content.Context;

import com.solvelia.android.library.services.SolveliaOnNetworkChange;

public class TMOnNetworkChange extends SolveliaOnNetworkChange {
    @Override
    protected Runnable getStartReportDownloaderServiceRunnable(Context context) {
        return createStartReportDownloaderServiceRunnable(context);
    }

    /**
     * The context is captured here and used only when run is called.
     */
    public static Runnable createStartReportDownloaderServiceRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                TMReportDownloaderService.restartService(context, TMReportDownloaderService.class);
            }
        };
    }
}
