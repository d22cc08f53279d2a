package com.solvelia.android.library.annotations;

import com.mapbox.mapboxsdk.annotations.Icon;

/**
 * Interface for anything that can have a bitmap, and notify when the bitmap changes
 */
public interface Iconable {
    /**
     * Notified with the Iconable whose icon was replaced, so the listener can re-read getIcon().
     */
    interface IconChangeListener {
        void iconChanged(Iconable sender);
    }

    Icon getIcon();
}
