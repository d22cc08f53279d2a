/*
 * Shows a map button whenever the map is on screen but the map manager is not tracking the user.
 * On click it restarts tracking, turns GPS on and sends a BackToLocation event through the Cordova
 * plugin layer. The base class binds the view with id back_to_location_button, update drives its
 * visibility, and onClick reverses the condition that update reacts to. No state is saved or
 * reset.
 */
package com.solvelia.android.library.views;

import android.os.Bundle;
import android.view.View;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.event.BackToLocation;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

public class BackToLocationButton extends SolveLiaViewState {

    private static final String TAG = "BackToLocationButton";

    public BackToLocationButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.back_to_location_button);
    }

    @Override
    public void onClick(View v) {
        TLog.d(TAG, "BackToLocation button Clicked");
        // Tracking is restarted first, so the next update sees isTracking true and hides the
        // button.
        activity.getMapmanager().startTracking();
        activity.getLocationManager().toggleGPS(true);
        try {
            new BackToLocation(activity).send();
        } catch (JSONException ex) {
            // A JSON failure while building or sending the event is reported as a tagged error,
            // and tracking and GPS stay switched on.
            new SolveLiaError.Builder(TAG, "Event error", ex)
                    .addTags(ErrorTags.CordovaPlugin, ErrorTags.Event, ErrorTags.View).build().send();
        }
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        if (mapDisplayed && !activity.getMapmanager().isTracking()) {
            view.setVisibility(View.VISIBLE);
            // GPS is switched off on each update that shows the button, that is each update while
            // not tracking; a click turns it back on.
            activity.getLocationManager().toggleGPS(false);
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
