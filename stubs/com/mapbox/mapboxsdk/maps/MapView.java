// Stand-in for the Mapbox Android SDK 4.x MapView: a plain coloured FrameLayout holding one
// MapboxMap; it turns taps into marker/map clicks and drags into camera pans.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Draws only a background: one colour for satellite styles, another for the rest.
 */
public class MapView extends FrameLayout {

    public static final int REGION_WILL_CHANGE = 0;
    public static final int REGION_WILL_CHANGE_ANIMATED = 1;
    public static final int REGION_IS_CHANGING = 2;
    public static final int REGION_DID_CHANGE = 3;
    public static final int REGION_DID_CHANGE_ANIMATED = 4;
    public static final int DID_FINISH_LOADING_MAP = 6;

    private static final int STREETS_BACKGROUND = 0xFFEFE9E1;
    private static final int SATELLITE_BACKGROUND = 0xFF2E3B2C;

    private final List<OnMapChangedListener> mapChangedListeners = new CopyOnWriteArrayList<>();
    private final MapboxMap mapboxMap;

    // Touch state of the current gesture.
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean panning;

    public MapView(Context context) {
        super(context);
        mapboxMap = new MapboxMap(this);
        setBackgroundColor(STREETS_BACKGROUND);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapboxMap = new MapboxMap(this);
        setBackgroundColor(STREETS_BACKGROUND);
    }

    /** Shows the style as its background colour, the only thing drawn. */
    public void setStyleUrl(String url) {
        // Only the background colour changes here; the SDK's MapView loads and draws the style
        // from this URL.
        setBackgroundColor(url != null && url.contains("satellite") ? SATELLITE_BACKGROUND : STREETS_BACKGROUND);
    }

    /** Nothing renders, so the lifecycle has nothing to start, stop or free. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Empty here; in the SDK these lifecycle calls run the renderer and must be forwarded from the
     * host.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Posts {@code callback.onMapReady} on the main looper through the view, so that a view not
     * yet attached answers after its first layout, when it has a size to project on.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    public void addOnMapChangedListener(OnMapChangedListener listener) {
        if (listener != null) {
            mapChangedListeners.add(listener);
        }
    }

    void notifyMapChanged(int change) {
        for (OnMapChangedListener listener : mapChangedListeners) {
            listener.onMapChanged(change);
        }
    }

    /**
     * A tap (no move beyond the touch slop) clicks a marker or the map; a drag beyond the slop
     * pans the camera, reporting WILL_CHANGE, IS_CHANGING on each move and DID_CHANGE at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only one-finger pans and taps are handled, unlike the SDK, which also pinch-zooms,
        // rotates and tilts.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!panning) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.hypot(x - downX, y - downY) <= slop) {
                        break;
                    }
                    panning = true;
                    mapboxMap.onPanStarted();
                    notifyMapChanged(REGION_WILL_CHANGE);
                }
                mapboxMap.panBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                notifyMapChanged(REGION_IS_CHANGING);
                break;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    panning = false;
                    notifyMapChanged(REGION_DID_CHANGE);
                } else {
                    mapboxMap.onTap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (panning) {
                    panning = false;
                    notifyMapChanged(REGION_DID_CHANGE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface OnMapChangedListener {
        void onMapChanged(int change);
    }
}
