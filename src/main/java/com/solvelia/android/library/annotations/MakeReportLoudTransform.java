/*
 * Picasso transformation that, for loud reports, stacks the loud_marker drawable above the source
 * image in a taller bitmap; otherwise the source passes through unchanged.
 */
package com.solvelia.android.library.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

import solvelia.com.library.android.cordova.R;

public class MakeReportLoudTransform implements Transformation {
    final boolean   mLoud;
    final Context context;

    public MakeReportLoudTransform(Context context, boolean loud) {
        mLoud = loud;
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (mLoud) {
            float scale = context.getResources().getDisplayMetrics().density;
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.loud_marker)).getBitmap();

            // The banner is rescaled to the source width keeping its aspect ratio, so a 100x50
            // drawable over a 74 px wide source becomes 74x37.
            double aspect = (float) bitmap.getHeight() / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap, sourceWidth, (int) (sourceWidth * aspect), false);

            int top = bitmap.getHeight();

            Bitmap finalBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight + top, Bitmap
                    .Config.ARGB_8888);

            Canvas canvas = new Canvas(finalBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The banner is drawn 9 dp below the top; the source is drawn after it from row top,
            // so it covers any part of the banner that reaches past that row.
            canvas.drawBitmap(bitmap, 0, 9 * scale, null);

            canvas.drawBitmap(source, 0, top, null);
            source.recycle();

            source = finalBitmap;
        }

        return source;
    }

    @Override
    public String key() {
        // Distinct keys let Picasso cache loud and normal results separately.
        return mLoud ? "1" : "0";
    }

}
