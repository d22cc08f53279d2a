/*
 * Lifecycle, reset, network and location callbacks that an activity forwards to each of its
 * service managers.
 */
package com.solvelia.android.library;

import android.location.Location;
import android.os.Bundle;

public interface SolveliaServiceManager {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onLowMemory();

    void onDestroy();

    void reset();

    void networkStateChanged();

    void locationChanged(Location location);

    void onSaveInstanceState(Bundle outState);

}
