/*
 * On every broadcast it receives, such as an app upgrade, this receiver runs the subclass's
 * Runnable synchronously. The subclass decides how the report downloader service starts.
 */
package com.solvelia.android.library.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelia.android.library.utils.TLog;

public abstract class SolveliaOnPackageReplaced extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.d("SolveliaOnPackageReplaced", "on app upgrade");
        getStartReportDownloaderServiceRunnable(context).run();
    }

    protected abstract Runnable getStartReportDownloaderServiceRunnable(Context context);
}
