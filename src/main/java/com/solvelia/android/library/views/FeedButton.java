/*
 * Shows the feed button with an unread-count badge while the map is displayed, and sends a
 * MainmapOpenFeed event when it is clicked. The unread count comes from update extras under
 * UNREAD_KEY and is saved to and restored from the instance bundle under the same key. That count
 * drives both the button text and its background drawable. The click listener is set on the inner
 * feed_button, while visibility is applied to the enclosing feed_layout view.
 */
package com.solvelia.android.library.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.ViewManager;
import com.solvelia.android.library.cordovaplugin.event.MainmapOpenFeed;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.json.JSONException;

import solvelia.com.library.android.cordova.R;

public class FeedButton extends SolveLiaViewState {

    private static final String TAG = "FeedButton";
    private Button button;
    /**
     * Last unread count shown; zero means no badge text.
     */
    private int unreadCount;

    public FeedButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.feed_layout);
        if (savedInstanceState != null && savedInstanceState.containsKey(ViewManager.UNREAD_KEY)) {
            unreadCount = savedInstanceState.getInt(ViewManager.UNREAD_KEY);
        }

        // The inner button carries the text and background, while the base view is its container
        // layout.
        button = (Button) activity.findViewById(R.id.feed_button);
        if (unreadCount > 0) {
            button.setText("" + unreadCount);
        }
        button.setOnClickListener(this);
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        if (extras != null) {
            if (extras.containsKey(ViewManager.UNREAD_KEY)) {
                int unread = extras.getInt(ViewManager.UNREAD_KEY);
                // Text is rewritten only when the count changes, and a count of zero or less
                // clears it.
                if (unread != unreadCount) {
                    unreadCount = unread;
                    if (unreadCount > 0) {
                        button.setText("" + unreadCount);
                    } else {
                        button.setText("");
                    }
                }
            }
        }

        // The background is chosen on every update: exactly zero gives the plain icon, and any
        // other value, negative included, gives the badge icon.
        if (unreadCount == 0) {
            button.setBackground(activity.getResources().getDrawable(R.drawable.feed3x));
        } else {
            button.setBackground(activity.getResources().getDrawable(R.drawable.feed_badge3x));
        }

        if (mapDisplayed) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ViewManager.UNREAD_KEY, unreadCount);
    }

    @Override
    public void reset() {
        // Only the text is cleared here; the background switches to the plain icon at the next
        // update.
        if (unreadCount != 0) {
            unreadCount = 0;
            button.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            TLog.d(TAG, "Clicked");
            new MainmapOpenFeed(activity).send();
        } catch (JSONException ex) {
            new SolveLiaError.Builder(TAG, "Event error", ex)
                    .addTags(ErrorTags.CordovaPlugin, ErrorTags.Event, ErrorTags.View).build().send();
        }
    }
}
