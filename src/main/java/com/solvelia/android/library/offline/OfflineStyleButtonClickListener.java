/*
 * Forwards clicks on the offline style button to the OfflineActivity, reaching it through the
 * setup runnable and then its create-map runnable.
 */
package com.solvelia.android.library.offline;

import android.view.View;

class OfflineStyleButtonClickListener implements View.OnClickListener {
    final OfflineMapSetupRunnable mapSetupRunnable;

    OfflineStyleButtonClickListener(OfflineMapSetupRunnable mapSetupRunnable) {
        this.mapSetupRunnable = mapSetupRunnable;
    }

    @Override
    public void onClick(View v) {
        mapSetupRunnable.createMapRunnable.outerActivity.onOfflineStyleButtonClick();
    }
}
