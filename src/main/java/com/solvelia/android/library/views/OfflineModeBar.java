/*
 * Shows a text bar while the map is displayed and the app is offline, with its background fading
 * back and forth between two offline colours. The text defaults to "Working Offline", can be
 * replaced through extras under OFFLINE_TEXT_KEY, and is saved and restored under the same key.
 * The colour animator is built once in the constructor. Update starts it when the bar is shown,
 * and update and reset cancel it when the bar is hidden.
 */
package com.solvelia.android.library.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.ViewManager;

import solvelia.com.library.android.cordova.R;

public class OfflineModeBar extends SolveLiaViewState {

    private static final String TAG = "OfflineModeBar";
    private ValueAnimator colorAnimation;
    private final TextView textView;
    /**
     * The default is written to the view only when a saved text is restored or an update supplies
     * one; otherwise the layout's own text stays.
     */
    private String text = "Working Offline";

    public OfflineModeBar(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.offlinebar);
        textView = (TextView) view;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ViewManager.OFFLINE_TEXT_KEY)) {
                text = savedInstanceState.getString(ViewManager.OFFLINE_TEXT_KEY);
                textView.setText(text);
            }
        }
        int colorFrom = activity.getResources().getColor(R.color.offline_1);
        int colorTo = activity.getResources().getColor(R.color.offline_2);
        // ArgbEvaluator blends each colour channel separately, so the in-between values are real
        // colours rather than interpolated raw ints.
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(1000);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textView.setBackgroundColor((Integer)animator.getAnimatedValue());
            }

        });
        // Infinite reverse repetition makes a 1000 ms fade from the first colour to the second and
        // back again, for as long as the animation runs.
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        if (extras != null && extras.containsKey(ViewManager.OFFLINE_TEXT_KEY)) {
            text = extras.getString(ViewManager.OFFLINE_TEXT_KEY);
            textView.setText(text);
        }

        // The non-short-circuit & evaluates both operands; both are plain booleans, so the result
        // is the same as with &&.
        if (mapDisplayed & !online) {
            // Started only when not already running, so repeated offline updates keep the fade
            // going instead of restarting it from the first colour.
            if (!colorAnimation.isStarted()) {
                colorAnimation.start();
            }
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            // Cancelling makes isStarted read false again, so the next offline update restarts the
            // fade.
            colorAnimation.cancel();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ViewManager.OFFLINE_TEXT_KEY, text);
    }

    @Override
    public void reset() {
        textView.setVisibility(View.GONE);
        colorAnimation.cancel();
    }
}
