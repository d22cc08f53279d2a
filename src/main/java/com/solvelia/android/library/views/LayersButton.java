/*
 * Shows the map layers button only while the map is displayed and, on click, sends a
 * MainmapFilterOverlay event through the Cordova plugin layer. A JSON failure is reported as a
 * tagged error. It keeps no state, so saving and reset have nothing to do.
 */
package com.solvelia.android.library.views;

import android.os.Bundle;
import android.view.View;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.event.MainmapFilterOverlay;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

public class LayersButton extends SolveLiaViewState {

    private static final String TAG = "LayersButton";


    public LayersButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.map_layers_button);
    }

    @Override
    public void onClick(View v) {
        try {
            TLog.d(TAG, "Layers button Clicked");
            new MainmapFilterOverlay(activity).send();
        } catch (JSONException ex) {
            // A failed event is only reported, and the click has no other effect on the view.
            new SolveLiaError.Builder(TAG, "Event error", ex)
                    .addTags(ErrorTags.CordovaPlugin, ErrorTags.Event, ErrorTags.View, ErrorTags.JSON).build().send();
        }
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        // Visibility follows only mapDisplayed; the online flag and extras are not read.
        if (mapDisplayed) {
            view.setVisibility(View.VISIBLE);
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
