/*
 * Shows a signature-drawing overlay inside the app's main view, lets the user draw or clear, and
 * saves the drawing as a PNG in the cache directory. The canvas layout is inflated once in the
 * constructor, then attached to the main view by show and detached by hide. activate and
 * deactivate change which of the canvas and the web view is drawn on top. Each view change is
 * posted to the UI thread. As the draw listener, the manager hides the placeholder hint while the
 * user draws and shows it again when the canvas is empty.
 */
package com.solvelia.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvelia.android.library.views.SignatureDrawView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import solvelia.com.library.android.cordova.R;

public class SignatureCanvasManager implements SolveliaServiceManager, SignatureDrawView.DrawListener {

    private final CordovaActivity activity;
    private final ViewGroup canvasLayout;
    private final ViewGroup appLayout;
    private final SignatureDrawView drawView;
    private final TextView placeholderView;

    public SignatureCanvasManager(CordovaActivity activity) {
        this.activity = activity;

        appLayout = (ViewGroup)activity.findViewById(R.id.mainview);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // It is inflated with no parent so show and hide can add it to the main view and remove it
        // again.
        canvasLayout = (ViewGroup)inflater.inflate(R.layout.signature_canvas_fragment, null);
        drawView = (SignatureDrawView)canvasLayout.findViewById(R.id.signature_draw_view);
        // The stroke width is two density-independent pixels, cast to int. For example, density
        // 1.5 gives 3 px and density 3.0 gives 6 px.
        drawView.init((int)(activity.getResources().getDisplayMetrics().density * 2), this);
        placeholderView = (TextView)canvasLayout.findViewById(R.id.draw_placeholder);

        Button clearButton = (Button)canvasLayout.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawView.clear();
                // After a clear the canvas is empty, so the hint comes back.
                placeholderView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void show(final String placeholder) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                placeholderView.setText(placeholder);
                // show expects the canvas to be detached, which is the state hide leaves it in.
                appLayout.addView(canvasLayout);
            }
        });
    }

    public void hide() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Clearing before detaching means the next show starts with a blank canvas.
                drawView.clear();
                appLayout.removeView(canvasLayout);
            }
        });
    }

    public void activate() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                canvasLayout.bringToFront();
            }
        });
    }

    public void deactivate() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The canvas stays attached but is covered by the web view, and activate raises it
                // again.
                activity.getWebView().bringToFront();
            }
        });
    }

    /**
     * Returns the absolute path of a new PNG file. Returns null if the draw view gives no bitmap
     * or if creating or writing the file throws.
     */
    public String getImage() {
        String imagePath = null;
        Bitmap bitmap = drawView.getImage();
        if (bitmap != null) {
            try {
                File file = File.createTempFile("signature", ".png", activity.getCacheDir());
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value 90 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.flush();
                } finally {
                    // The stream is closed even if compress or flush throws, and the IOException
                    // then leaves imagePath as null.
                    fos.close();
                }
                imagePath = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

    @Override
    public void onDrawBegan() {
        placeholderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDrawEnded() {
        // When a stroke ends, the hint reappears only if the canvas is still empty.
        placeholderView.setVisibility(drawView.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onStop() {}

    public void onRestart() {}

    public void onResume() {}

    public void onPause() {}

    public void onLowMemory() {}

    public void onDestroy() {}

    public void reset() {}

    public void networkStateChanged() {}

    public void locationChanged(Location location) {}

    public void onSaveInstanceState(Bundle outState) {}

}
