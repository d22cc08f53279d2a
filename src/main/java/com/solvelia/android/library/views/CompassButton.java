/*
 * Keeps a compass button rotated against the map bearing so it points north, hides it when the map
 * faces north or is not shown, and resets the map to north on click.
 */
package com.solvelia.android.library.views;

import android.os.Bundle;
import android.view.View;

import com.solvelia.android.library.CordovaActivity;

import solvelia.com.library.android.cordova.R;

public class CompassButton extends SolveLiaViewState {

    private static final String TAG = "CompassButton";
    private float targetBearing = 0.F;

    public CompassButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.compass_button);
    }

    @Override
    public void onClick(View v) {
        activity.getMapmanager().resetNorth();
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        if(mapDisplayed) {
            // Example: a bearing of 90 gives 270, so the view is turned 270 degrees; a bearing of
            // 0 gives 360.
            targetBearing = (360.F - (float) activity.getMapmanager().getBearing());

            // The cast truncates before the modulo, so 360 and any value from 0 up to just below 1
            // hide the button; for example, bearing 359.5 gives 0.5, which casts to 0.
            if (((int) targetBearing) % 360 == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            view.setRotation(targetBearing);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void reset() {

    }
}
