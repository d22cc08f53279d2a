/*
 * Drives the make-report button through three states: Initial, Location and ViewOnly. A location
 * change while in Initial, or a click while not in Location, moves it to Location, and a map click
 * toggles between Location and ViewOnly. Each real change sends a MainMapStateChanged event with
 * the state name and swaps the icon: the plus icon for Location, the plain icon otherwise. A click
 * while in Location sends MainmapMakeReport instead. The state is saved as its ordinal under
 * STATE_KEY and restored in the constructor.
 */
package com.solvelia.android.library.views;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.event.MainMapStateChanged;
import com.solvelia.android.library.cordovaplugin.event.MainmapMakeReport;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

public class MakeReportButton extends SolveLiaViewState {
    private static final String TAG = "makeReportButton";
    /**
     * Starts at Initial; reset puts it back there without sending a state event.
     */
    private STATE currentState = STATE.Initial;
    private final ImageButton button;

    public MakeReportButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.make_report_button);
        this.button = ((ImageButton)(view));
        // The plain icon is set before restoring, so a restored Location state then swaps it for
        // the plus icon.
        this.button.setImageDrawable(activity.getResources().getDrawable(R.drawable.make_report3x));

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ViewManager.STATE_KEY)) {
                // The stored int is an enum ordinal, so restoring relies on STATE keeping the
                // order Initial, Location, ViewOnly.
                setState(STATE.values()[savedInstanceState.getInt(ViewManager.STATE_KEY)]);
            }
        }
    }

    private void setState(STATE newState)
    {
        synchronized (currentState)
        {
            // Setting the same state again sends no event and leaves the icon as it is.
            if (newState != currentState)
            {
                currentState = newState;
                try {
                    // The event is sent before the icon changes; if it fails with a JSON error,
                    // the error is reported and the icon still changes.
                    new MainMapStateChanged(activity, currentState.name()).send();
                } catch (JSONException ex) {
                    new SolveLiaError.Builder(TAG, "Event error", ex)
                            .addTags(ErrorTags.CordovaPlugin, ErrorTags.Event, ErrorTags.View, ErrorTags.JSON).build().send();
                }

                switch (currentState)
                {
                    case Location:
                        this.button.setImageDrawable(activity.getResources().getDrawable(R.drawable.make_report_plus3x));
                        // postInvalidate requests a redraw and may be called from a thread other
                        // than the UI thread.
                        this.button.postInvalidate();
                        break;
                    case ViewOnly:
                    case Initial:
                        this.button.setImageDrawable(activity.getResources().getDrawable(R.drawable.make_report3x));
                        this.button.postInvalidate();
                        break;
                }
            }
        }
    }

    public STATE getCurrentState() {
        return currentState;
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        if (extras != null) {
            if(extras.containsKey(ViewManager.LOCATION_CHANGE_KEY)) {
                Location location = extras.getParcelable(ViewManager.LOCATION_CHANGE_KEY);
                // Only the presence of the location key drives this change.
                if(currentState == STATE.Initial) {
                    setState(STATE.Location);
                }
            }

            // A map click is handled after a location change in the same bundle, so both arriving
            // together from Initial end in ViewOnly, with two state events sent.
            if(extras.containsKey(ViewManager.MAP_CLICK_KEY)) {
                if(currentState == STATE.Location) {
                    setState(STATE.ViewOnly);
                } else {
                    setState(STATE.Location);
                }
            }
        }
        if (mapDisplayed) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ViewManager.STATE_KEY, currentState.ordinal());
    }

    @Override
    public void reset() {
        currentState = STATE.Initial;
        button.setImageDrawable(activity.getResources().getDrawable(R.drawable.make_report3x));

    }

    @Override
    public void onClick(View v) {
        try {
            // From Initial or ViewOnly the first click only switches to Location; a second click
            // sends the report event.
            if (currentState == STATE.Location) {
                new MainmapMakeReport(activity).send();
            } else {
                setState(STATE.Location);
            }
        } catch (JSONException ex) {
            new SolveLiaError.Builder(TAG, "Event error", ex)
                    .addTags(ErrorTags.CordovaPlugin, ErrorTags.Event, ErrorTags.View, ErrorTags.JSON).build().send();
        }
    }

    public enum STATE {Initial, Location, ViewOnly};
}
