/*
 * Swings a MarkerView back and forth without end by rotating it to -20 and then +20 degrees every
 * 200 ms, with two runnables that post each other on one Handler. The Handler is bound to the
 * Looper of the thread that constructs the object, so construction needs a thread with a Looper. A
 * cancel only sets the shared state; the next scheduled swing sees it, puts the rotation back to
 * 0, and one interval later marks the animation cancelled and runs the cancel callback.
 */
package com.solvelia.android.library.annotations.animatedmarkerview;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.MarkerView;

/**
 * A simple animation that wiggles the marker endlessly
 *
 */
public class EndlessWiggleAnimation implements MarkerViewAnimation {

    /**
     * Degrees each way from upright, so a full swing covers 40 degrees.
     */
    private static final float ROTATION_ANGLE = 20f;
    /**
     * Milliseconds between swings, and also the wait after the reset before the cancel callback
     * runs.
     */
    private static final int SWING_INTERVAL = 200;

    private MarkerView animatableMarkerView;
    /**
     * Written by cancelAnimation and read later by the delayed reset runnable on the handler's
     * thread.
     */
    private volatile Runnable onFinishedCancel;

    /**
     * The shown code moves NOT_STARTED to ANIMATING on start, ANIMATING to CANCELLING on cancel,
     * and CANCELLING to CANCELLED after the reset.
     */
    private enum AnimationState {
        NOT_STARTED,
        ANIMATING,
        CANCELLING,
        CANCELLED,
        FINISHING,
        FINISHED
    }

    private final Handler handler = new Handler();

    private AnimationState state = AnimationState.NOT_STARTED;

    /**
     * The state is checked before each swing, so a cancel takes effect within one interval and the
     * chain stops posting.
     */
    private final Runnable swingLeftRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == AnimationState.CANCELLING) {
                resetPosition();
            } else {
                animatableMarkerView.setRotation(-ROTATION_ANGLE);
                handler.postDelayed(swingRightRunnable, SWING_INTERVAL);
            }
        }
    };

    private final Runnable swingRightRunnable = new Runnable() {
        @Override
        public void run() {
            if (state == AnimationState.CANCELLING) {
                resetPosition();
            } else {
                animatableMarkerView.setRotation(ROTATION_ANGLE);
                handler.postDelayed(swingLeftRunnable, SWING_INTERVAL);
            }
        }
    };

    @Override
    public void startAnimation(@NonNull MarkerView animatableMarkerView,
                               @Nullable Runnable animationDoneCallback) {
        this.animatableMarkerView = animatableMarkerView;
        this.state = AnimationState.ANIMATING;
        // The first swing runs at once on the caller's thread; later swings run from the handler.
        this.swingLeftRunnable.run();
    }

    @Override
    public boolean cancelAnimation(@Nullable Runnable onFinishedCancel) {
        // Only an animating instance accepts a cancel, so a second cancel returns false and keeps
        // the first callback.
        if (state != AnimationState.ANIMATING) {
            return false;
        }
        this.state = AnimationState.CANCELLING;
        this.onFinishedCancel = onFinishedCancel;
        return true;
    }

    private void resetPosition() {
        animatableMarkerView.setRotation(0f);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == AnimationState.CANCELLING) {
                    state = AnimationState.CANCELLED;
                } else if (state == AnimationState.FINISHING) {
                    state = AnimationState.FINISHED;
                } else {
                    // Reached only if a reset runs while the state is neither CANCELLING nor
                    // FINISHING.
                    throw new AssertionError("Should not be called in this state");
                }
                Runnable callback = onFinishedCancel;
                if (callback != null) {
                    callback.run();
                }
            }
        }, SWING_INTERVAL);
    }

}
