/*
 * On every broadcast it receives, this receiver logs the event and runs the subclass's Runnable on
 * the receiving thread. The subclass decides how the report downloader service starts.
 */
package com.solvelia.android.library.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvelia.android.library.utils.TLog;

public abstract class SolveliaOnNetworkChange extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.d("SolveliaOnNetworkChange", "on network change");
        getStartReportDownloaderServiceRunnable(context).run();
    }

    protected abstract Runnable getStartReportDownloaderServiceRunnable(Context context);
}
