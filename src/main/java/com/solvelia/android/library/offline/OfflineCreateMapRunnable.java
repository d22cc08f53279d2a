/*
 * Holds an OfflineActivity, its saved state and its layout so map creation can be moved to the UI
 * thread; running it queues an OfflineMapSetupRunnable that reads these fields.
 */
package com.solvelia.android.library.offline;

import android.os.Bundle;
import android.view.ViewGroup;

class OfflineCreateMapRunnable implements Runnable {
    final OfflineActivity outerActivity;
    final Bundle savedInstanceState;
    final ViewGroup offlineLayout;

    OfflineCreateMapRunnable(OfflineActivity outerActivity, Bundle savedInstanceState, ViewGroup offlineLayout) {
        this.outerActivity = outerActivity;
        this.savedInstanceState = savedInstanceState;
        this.offlineLayout = offlineLayout;
    }

    @Override
    public void run() {
        outerActivity.runOnUiThread(new OfflineMapSetupRunnable(this));
    }
}
