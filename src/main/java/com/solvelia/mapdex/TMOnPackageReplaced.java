/*
 * Gives the package-replaced handler the same restart runnable as network changes, so both restart
 * TMReportDownloaderService.
 */
package com.solvelia.mapdex;

import android.content.Context;

import com.solvelia.android.library.services.SolveliaOnPackageReplaced;

public class TMOnPackageReplaced extends SolveliaOnPackageReplaced {
    @Override
    protected Runnable getStartReportDownloaderServiceRunnable(Context context) {
        return TMOnNetworkChange.createStartReportDownloaderServiceRunnable(context);
    }
}
