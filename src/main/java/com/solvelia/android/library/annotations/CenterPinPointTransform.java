/*
 * Picasso transformation that copies the source onto a taller transparent ARGB_8888 bitmap,
 * keeping its width and placing it at the top-left corner.
 */
package com.solvelia.android.library.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Extends the bitmap downwards with transparent space so the pin's point sits near the vertical center
 */
class CenterPinPointTransform implements Transformation {
    private static final double HEIGHT_INCREASE_FACTOR = 1.9642857142857142;

    public CenterPinPointTransform() {
    }

    @Override public Bitmap transform(Bitmap source) {
        // The new height is the source height times the factor, truncated: a 100 px tall source
        // becomes 196 px, and the extra rows stay transparent.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), (int) (source.getHeight() * HEIGHT_INCREASE_FACTOR), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
        return result;
    }

    @Override public String key() {
        return "centered";
    }
}
