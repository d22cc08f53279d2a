// Stand-in for the Mapbox Android SDK 4.x IconFactory: turns drawables and bitmaps into Icons with
// fresh ids.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicLong;

public class IconFactory {

    private static final String ICON_ID_PREFIX = "com.mapbox.icons.icon_";
    private static final AtomicLong nextId = new AtomicLong();
    private static IconFactory instance;

    private IconFactory() {
    }

    /**
     * The context is ignored here; the SDK's factory uses it for screen density when making icons.
     */
    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory();
        }
        return instance;
    }

    /**
     * Draws the drawable into a bitmap of its intrinsic size (at least 1x1 pixel).
     */
    public Icon fromDrawable(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return fromBitmap(bitmap);
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon(ICON_ID_PREFIX + nextId.incrementAndGet(), bitmap);
    }

    /** An icon with a chosen id. */
    public static Icon recreate(String iconId, Bitmap bitmap) {
        return new Icon(iconId, bitmap);
    }
}
