package com.solvelia.android.library.annotations.animatedmarkerview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Manages the state of MarkerViews when using AnimatedMarkerViews
 *
 * A temporary MarkerView is shown in place of the base Marker while it is
 * animated. Once the animation completes (or is cancelled) the base Marker gets
 * its original icon back and the MarkerView is removed.
 *
 * This means we only keep a MarkerView during the animation.
 *
 */
public class AnimatableMarkerViewManager {
    private final MapboxMap mapBoxMap;
    private final MapView mapView;
    private final MarkerViewAnimation animation;
    private final Marker baseMarker;
    private final Icon originalBaseMarkerIcon;
    private Activity activity;

    private MarkerView animatedMarkerView;

    /**
     * Construct an instance that manages the state of a single MarkerView
     *
     * This only uses MarkerView during the animated state of the AnimatedMarkerView
     *
     * @param baseMarker the base marker for the AnimateableMarkerView
     * @param mapBoxMap current map box map
     * @param mapView current map view
     * @param activity activity used to create the marker icon
     * @param animation the animation to perform
     */
    public AnimatableMarkerViewManager(Marker baseMarker,
                                       MapboxMap mapBoxMap,
                                       MapView mapView,
                                       Activity activity,
                                       MarkerViewAnimation animation) {
        // Only a plain Marker can be restored, because replaceWithOriginal gives the base marker
        // its old icon back rather than re-adding a MarkerView.
        if (baseMarker instanceof MarkerView) {
            throw new AssertionError("You can't animate a MarkerView (because the replaceWithOriginal method will put a Marker back (not a MarkerView)");
        }
        this.baseMarker = baseMarker;
        // Captured before buildNewAnimatedMarkerView blanks the base marker's icon, so this must
        // stay ahead of that call.
        this.originalBaseMarkerIcon = baseMarker.getIcon();
        this.mapBoxMap = mapBoxMap;
        this.mapView = mapView;
        this.activity = activity;
        this.animation = animation;

        buildNewAnimatedMarkerView();
    }

    /**
     * Start the animation for the AnimatedMarkerView
     *
     * The actual animation is delegated to {@link MarkerViewAnimation}
     *
     * @param onAnimationCompletion callback
     * @return a runnable to cancel the animation
     */
    public Runnable startAnimation(@Nullable final Runnable onAnimationCompletion) {
        // On normal completion the caller's callback runs first and the base marker is restored
        // afterwards.
        animation.startAnimation(animatedMarkerView, new Runnable() {
            @Override
            public void run() {
                if (onAnimationCompletion != null) {
                    onAnimationCompletion.run();
                }
                replaceWithOriginal();
            }
        });
        // The returned runnable only asks for a cancel; the base marker is restored once the
        // animation reports the cancel finished, not when this runs.
        return new Runnable() {
            @Override
            public void run() {
                animation.cancelAnimation(new Runnable() {
                    @Override
                    public void run() {
                        replaceWithOriginal();
                    }
                });
            }
        };
    }

    /**
     * Replace the marker view with a marker
     *
     * The original icon is restored on the base marker right away and the
     * marker view is removed after a short delay
     */
    private void replaceWithOriginal() {
        // The base icon comes back first and the MarkerView is removed 50 ms later, so the marker
        // is never missing from the map in between.
        baseMarker.setIcon(originalBaseMarkerIcon);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing the same MarkerView a second time is possible if both completion and
                // cancel callbacks fire.
                mapBoxMap.removeMarker(animatedMarkerView);
            }
        }, 50);
    }

    /**
     * Create a new AnimatedMarkerView just for the animation, and hide the baseMarker from the map
     */
    private void buildNewAnimatedMarkerView() {
        // One manager owns exactly one MarkerView for its whole life; a second animation needs a
        // new manager.
        if (animatedMarkerView != null) {
            throw new AssertionError("You can't create 2 MarkerViews with this class");
        }

        float scaleReduction = getPitchAdjustedScale();
        Icon icon = baseMarker.getIcon();
        Bitmap image = icon.getBitmap();
        // Both sides are truncated to int and kept at least 1, as a scale at or below zero (a
        // marker at or above the top edge of a fully tilted map) would ask for an empty bitmap.
        Bitmap smallermarker = Bitmap.createScaledBitmap(
                icon.getBitmap(),
                Math.max(1, (int) (image.getWidth() * scaleReduction)),
                Math.max(1, (int) (image.getHeight() * scaleReduction)),
                true);
        Icon sizedown = IconFactory.getInstance(activity).fromBitmap(smallermarker);
        animatedMarkerView = mapBoxMap.addMarker((new MarkerViewOptions())
                .position(baseMarker.getPosition())
                .icon(sizedown)
                .title(baseMarker.getTitle())
                .snippet(baseMarker.getSnippet()));

        // Keep the MarkerView hidden at first and only show it (and blank out the
        // base marker) after a short delay
        animatedMarkerView.setAnchor(0.5f, 0.5f);
        // Shown only after 50 ms, and the base marker is blanked in the same step, so the swap
        // happens in one frame instead of showing both or neither.
        animatedMarkerView.setVisible(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animatedMarkerView.setAlpha(1f);
                animatedMarkerView.setVisible(true);
                // A 1x1 transparent bitmap hides the base marker while keeping it on the map with
                // its position and title.
                Icon emptyIcon = IconFactory.recreate("blank", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                baseMarker.setIcon(emptyIcon);
            }
        }, 50);
    }

    /**
     * Return the scale that we should use for the AnimatedMarkerView
     *
     * The scale depends on the current tilt of the map and on how far up the
     * screen the marker is
     *
     * @return the scale
     */
    private float getPitchAdjustedScale() {
        PointF markerScreenPosition = mapBoxMap.getProjection().toScreenLocation(baseMarker.getPosition());
        // Near 1 for a marker at the top of the screen and 0 at the bottom; e.g. y = 300 on an
        // 1200 px view gives 0.75.
        float scaleReduction = 1f - (markerScreenPosition.y / (float) mapView.getHeight());
        float currentPitch = (float) mapBoxMap.getCameraPosition().tilt;
        // Evaluates to 60 degrees, the tilt that counts as full pitch.
        double degsMax = Math.toDegrees(Math.PI / 3f);
        float currentPitchScale = (float) (Math.max(currentPitch, 0f) / degsMax);
        // With scaleReduction 0.75 and tilt 60, this is 1 - 0.75 * 1 = 0.25, and its cube root is
        // about 0.63.
        float pitchScale = 1f - (scaleReduction * currentPitchScale);
        pitchScale = (float) Math.cbrt(pitchScale);

        // With scaleReduction 0.75 this gives 0.4; with tilt 60 the size term becomes 0.4 - 0.4 +
        // 0.2 + 1.0 = 1.2, so the scale is about 0.63 * 1.2 = 0.76.
        double localSizeReductionTotal = (0.4 * scaleReduction) / 0.75;
        double baseSizeReductionTotal = 0.2;
        double sizeReductionTime = 0.4;
        double sizeTotalReduce = -localSizeReductionTotal + baseSizeReductionTotal;
        double sizeReductionActual = (sizeReductionTime * currentPitch) / 60.0;
        double sizeActual = sizeReductionActual + sizeTotalReduce + 1.0;
        return pitchScale * (float) sizeActual;
    }
}
