package com.solvelia.android.library.annotations.animatedmarkerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.MarkerView;

/**
 * An animation to apply the animated marker
 *
 */
public interface MarkerViewAnimation {

    /**
     * Start the AnimatedMarkerView animation
     *
     */
    void startAnimation(@NonNull MarkerView animatableMarkerView,
                        @Nullable Runnable animationDoneCallback);

    /**
     * Cancel a previously called startAnimation()
     *
     * @return true if the cancel was accepted, false if it wasn't (because the animation wasn't started).
     *
     * It can still be the case that an in progress animation ignores a cancel attempt (if it's already
     * started the clean up phase)
     */
    boolean cancelAnimation(@Nullable Runnable onFinishedCancel);
}
