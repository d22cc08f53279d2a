/*
 * Builds the offline map on the UI thread: it creates the map view from the saved state, adds it
 * to the layout, wires up the style button, then reapplies the activity's current map style.
 */
package com.solvelia.android.library.offline;

import solvelia.com.library.android.cordova.R;

class OfflineMapSetupRunnable implements Runnable {
    final OfflineCreateMapRunnable createMapRunnable;

    OfflineMapSetupRunnable(OfflineCreateMapRunnable createMapRunnable) {
        this.createMapRunnable = createMapRunnable;
    }

    @Override
    public void run() {
        createMapRunnable.outerActivity.mapView = createMapRunnable.outerActivity.createMap(createMapRunnable.savedInstanceState);
        createMapRunnable.offlineLayout.addView(createMapRunnable.outerActivity.mapView);

        // The button is raised after the map view is added, so the map is not drawn over it.
        createMapRunnable.outerActivity.offlineStyleButton = createMapRunnable.offlineLayout.findViewById(R.id.offline_style_button);
        createMapRunnable.outerActivity.offlineStyleButton.bringToFront();
        createMapRunnable.outerActivity.offlineStyleButton.setOnClickListener(new OfflineStyleButtonClickListener(this));

        // Reapplying the stored style applies it to the newly created map.
        createMapRunnable.outerActivity.setMapStyleEnum(createMapRunnable.outerActivity.mapStyleEnum);
    }
}
