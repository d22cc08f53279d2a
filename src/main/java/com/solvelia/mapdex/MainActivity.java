/*
 * Starts the report downloader service directly, using the same runnable that TMOnNetworkChange
 * builds.
 */
package com.solvelia.mapdex;

import com.solvelia.android.library.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void startReportDownloaderService()
    {
        TMOnNetworkChange.createStartReportDownloaderServiceRunnable(this).run();
    }
}
