/*
 * Supplies the icon for one report marker. A shared default pin, loud or normal, is used at once;
 * when a URL is given, Picasso loads that image on the UI thread, applies the loud and centering
 * transforms, and replaces the icon. A successful load notifies the change listener, which for
 * Report re-applies the icon to its marker. The default icons and the Picasso instance are static
 * and built lazily under the class lock.
 */
package com.solvelia.android.library.annotations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import okhttp3.OkHttpClient;

import solvelia.com.library.android.cordova.R;

public class ReportPin implements Iconable, Target {
    private static final String TAG = "ReportPin";

    /**
     * Cached default icons, one per loudness, built on first use.
     */
    private static Icon    sDefaultIcon;
    private static Icon    sDefaultLoudIcon;
    private static Picasso sInstance;
    private final Iconable.IconChangeListener mChangeListener; // Listener for updates on the bitmap (called from the UI-thread) usually the Report instance which owns this pin
    private final boolean   mLoud;
    private final Context   mActivity;
    private final int       mWidth;
    private final int       mHeight;
    private       Icon      mIcon;

    /**
     * The first call for each loudness fixes that icon's size; later calls get the cached icon
     * whatever width and height they pass.
     */
    private static final synchronized Icon getDefaultIcon(Context context, int width, int height, boolean loud) {
        Icon cached = loud ? sDefaultLoudIcon : sDefaultIcon;
        if (cached != null) {
            return cached;
        }

        Bitmap scaledBitmap;
        Bitmap defaultMarkerBitmap =
                ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.default_pin)).getBitmap();
        scaledBitmap = Bitmap.createScaledBitmap(defaultMarkerBitmap, width, height, false);
        // Uses the same loud transform as remote images, so default and loaded pins share the
        // banner layout.
        scaledBitmap = new MakeReportLoudTransform(context, loud).transform(scaledBitmap);
        Drawable drawable = new BitmapDrawable(context.getResources(), scaledBitmap);
        Icon icon = IconFactory.getInstance(context).fromDrawable(drawable);
        if (loud) {
            sDefaultLoudIcon = icon;
        } else {
            sDefaultIcon = icon;
        }
        return icon;
    }

    /**
     * One Picasso instance with a 5 MB memory cache serves every pin; failed loads are reported
     * through SolveLiaError.
     */
    private static final synchronized Picasso getPicasso(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        sInstance = new Picasso.Builder(context)
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                        new SolveLiaError.Builder(TAG, "Picasso exception: URI: " + uri, e).addTags(ErrorTags.Annotations, ErrorTags.Reports, ErrorTags.Picasso).build().send();
                    }
                })
                .downloader(new OkHttp3Downloader(new OkHttpClient()))
                .memoryCache(new LruCache(5 * 1048576))// 5 MB
                .build();

        return sInstance;
    }

    public ReportPin(final Activity activity, @Nullable Iconable.IconChangeListener listener, @Nullable final String url, final boolean loud) {
        if (url == null) {
            TLog.d(TAG, "Create " + (loud ? "loud" : "normal") + "report pin with null URL");
        } else {
            TLog.d(TAG, "Create " + (loud ? "loud" : "normal") + "report pin with URL: " + url);
        }
        mLoud = loud;
        mActivity = activity;
        mChangeListener = listener;
        float scale = activity.getResources().getDisplayMetrics().density;
        // The base size of 28x30 is scaled by 4/3 and by display density, then truncated: at
        // density 2.0 that is 74x80 px.
        mWidth = (int) (28 * 4f / 3 * scale);
        mHeight = (int) (30 * 4f / 3 * scale);
        // The default icon is shown until the remote image loads, and stays if it never does.
        mIcon = getDefaultIcon(activity, mWidth, mHeight, loud);
        if (url != null) {
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The image is resized first, then the loud banner is stacked on top, then the
                    // taller bitmap is padded with transparent space below.
                    getPicasso(activity)
                            .load(url)
                            .resize(mWidth, mHeight)
                            .transform(new MakeReportLoudTransform(activity, loud))
                            .transform(new CenterPinPointTransform())
                            .into(ReportPin.this);
                }
            });
        }
    }

    @Override
    public Icon getIcon() {
        return mIcon;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        TLog.v(TAG, "Bitmap Loaded: " + from.name());
        IconFactory iconFactory = IconFactory.getInstance(mActivity);
        Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
        mIcon = iconFactory.fromDrawable(drawable);
        if (mChangeListener != null) {
            mChangeListener.iconChanged(this);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // On failure the default icon stays in place.
        TLog.w(TAG, "Error loading bitmap");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
