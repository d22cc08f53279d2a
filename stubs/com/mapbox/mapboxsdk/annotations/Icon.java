// Stand-in for the Mapbox Android SDK 4.x Icon: a marker image (a bitmap) with an id.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

/**
 * Made by {@link IconFactory}.
 */
public class Icon {

    private final String id;
    private final Bitmap bitmap;

    Icon(String id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
