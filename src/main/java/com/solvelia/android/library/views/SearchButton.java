/*
 * Places a transparent button, created in code, over the map to catch taps in an area described by
 * searchParams, and sends a MainMapSearch event when it is tapped. The area's width, height and
 * bottom offset arrive as JSON in dp, together with an active flag. They come through update
 * extras or the saved instance bundle, and updateStateFromBundle reads both. Update converts them
 * to pixels and places the button centred horizontally above the middle of the main view. The
 * button is shown only while the map is displayed, the search is active and parameters exist.
 */
package com.solvelia.android.library.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.event.MainMapSearch;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;
import org.json.JSONObject;

import solvelia.com.library.android.cordova.R;

public class SearchButton extends SolveLiaViewState {
    private static final String TAG = "SearchButton";
    private final Button button;
    private final RelativeLayout mainView;
    /**
     * Display density in pixels per dp, used to convert the searchParams sizes.
     */
    final float scale;
    /**
     * One params object is reused for every layout update; it starts at zero size until update
     * fills it in.
     */
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
    private JSONObject searchParams;
    private boolean active = false;

    public SearchButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, new Button(activity));
        // This only sets searchParams and active, so it can run before button and scale are
        // assigned.
        updateStateFromBundle(savedInstanceState);

        scale = activity.getResources().getDisplayMetrics().density;

        button = (Button)view;
        button.setBackgroundColor(Color.TRANSPARENT);
        // no raised elevation, as the layout's buttons: views brought to the front then cover it
        button.setStateListAnimator(null);
        button.setVisibility(View.GONE);
        mainView = (RelativeLayout)activity.findViewById(R.id.mainview);
        // The button is added to the main view hidden and with zero size; update later sizes and
        // shows it.
        mainView.addView(button, layoutParams);
    }

    @Override
    public void onClick(View v) {
        TLog.d(TAG, "Clicked!");
        try {
            new MainMapSearch(activity).send();
        } catch (JSONException ex) {
            new SolveLiaError.Builder(TAG, "Event error", ex)
                    .addTags(ErrorTags.CordovaPlugin, ErrorTags.Event, ErrorTags.View, ErrorTags.JSON).build().send();
        }
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        try {
            // Missing keys leave the previous values, so parameters stay in effect once set until
            // reset clears them.
            updateStateFromBundle(extras);
            TLog.d(TAG,"Update called with active:"+active);
            if (mapDisplayed && active && this.searchParams != null) {
                // getInt throws JSONException for a missing or non-numeric key; the catch below
                // reports it, and the button keeps its previous visibility.
                float width = this.searchParams.getInt("width");
                float height = this.searchParams.getInt("height");
                float bottom = this.searchParams.getInt("bottom");
                // Each dp value is scaled and truncated to whole pixels; for example, a width of
                // 40 at density 2.0 gives 80.
                width = (int)(width * scale);
                height = (int)(height * scale);
                bottom = (int)(bottom * scale);

                int mainHeight = mainView.getHeight()/2;
                int mainWidth = mainView.getWidth()/2;

                button.setWidth((int)width);
                button.setHeight((int)height);
                layoutParams.width = (int)width;
                layoutParams.height = (int)height;
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The left margin centres the button: with a 1080-pixel-wide main view and width
                // 80, 540 - 40 gives 500. The bottom margin puts its lower edge bottom pixels
                // above the centre: height 1920 and bottom 20 give 960 + 20 = 980.
                layoutParams.setMargins(mainWidth-((int)width/2), 0, 0, (int)(mainHeight+bottom));
                button.setVisibility(View.VISIBLE);

                mainView.updateViewLayout(button, layoutParams);
            } else {
                button.setVisibility(View.GONE);
            }
        } catch (JSONException ex) {
            new SolveLiaError.Builder(TAG, "Event error", ex)
                    .addTags(ErrorTags.View, ErrorTags.JSON).build().send();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.searchParams != null) {
            // The params are saved as a JSON string, which updateStateFromBundle parses back when
            // the view is rebuilt.
            outState.putString(ViewManager.SEARCH_PARAMS_KEY, JSONObjectInstrumentation.toString(this.searchParams));
        }
        outState.putBoolean(ViewManager.SEARCH_ACTIVE_KEY, active);
    }

    @Override
    public void reset() {
        // Only the fields are cleared; the button hides at the next update because active is then
        // false.
        this.searchParams = null;
        active = false;
    }

    private void updateStateFromBundle(Bundle bundle) {
        if (bundle != null) {
            try {
                if (bundle.containsKey(ViewManager.SEARCH_PARAMS_KEY)) {
                    // A string that fails to parse is reported and leaves searchParams unchanged,
                    // and the active flag below is then not read.
                    this.searchParams = JSONObjectInstrumentation.init(bundle.getString(ViewManager.SEARCH_PARAMS_KEY));
                }
                if (bundle.containsKey(ViewManager.SEARCH_ACTIVE_KEY)) {
                    active = bundle.getBoolean(ViewManager.SEARCH_ACTIVE_KEY);
                }
            } catch (JSONException ex) {
                new SolveLiaError.Builder(TAG, "Event error", ex)
                        .addTags(ErrorTags.View, ErrorTags.JSON).build().send();
            }
        }

    }
}
