/*
 * Base for a controller that owns one view, handles clicks on it and hides it on pause. Subclasses
 * provide state saving, reset and update.
 */
package com.solvelia.android.library.views;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.view.View;

import com.solvelia.android.library.CordovaActivity;

public abstract class SolveLiaViewState implements View.OnClickListener{

    protected final CordovaActivity activity;
    protected final View view;

    /**
     * Looks the view up by id in the activity and starts it hidden. The id must be present in the
     * activity's layout, or the listener call fails.
     */
    @UiThread
    protected SolveLiaViewState(CordovaActivity activity, Bundle savedInstanceState, int viewId) {

        this.activity = activity;
        this.view = activity.findViewById(viewId);
        this.view.setOnClickListener(this);
        this.view.setVisibility(View.GONE);
    }

    /**
     * Uses the given view as it is and leaves its visibility unchanged.
     */
    @UiThread
    protected SolveLiaViewState(CordovaActivity activity, Bundle savedInstanceState, View view) {

        this.activity = activity;
        this.view = view;
        this.view.setOnClickListener(this);
    }

    @UiThread
    public void onPause() {

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @UiThread
    public void onResume() {
    }

    @UiThread
    public abstract void onSaveInstanceState(Bundle outState);

    @UiThread
    public abstract void reset();

    @UiThread
    public abstract void update(boolean mapDisplayed, boolean online, Bundle extras);
}
