/*
 * Shows the offline report button with a count while the map is displayed and the count is not
 * zero. The count arrives in update extras under OFFLINE_COUNT_KEY and is saved and restored under
 * the same key. It is written as the text of the inner offline_report_button, while visibility is
 * applied to the enclosing offline_report_layout.
 */
package com.solvelia.android.library.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.ViewManager;

import solvelia.com.library.android.cordova.R;

public class OfflineReportButton extends SolveLiaViewState {

    private static final String TAG = "OfflineReportButton";
    private int offlineCount;
    private Button button;

    public OfflineReportButton(CordovaActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, R.id.offline_report_layout);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ViewManager.OFFLINE_COUNT_KEY)) {
                offlineCount = savedInstanceState.getInt(ViewManager.OFFLINE_COUNT_KEY);
            }
        }
        button = (Button) activity.findViewById(R.id.offline_report_button);
        if (offlineCount != 0) {
            button.setText("" + offlineCount);
        }
        button.setOnClickListener(this);
    }

    @Override
    public void update(boolean mapDisplayed, boolean online, Bundle extras) {
        if (extras != null) {
            if (extras.containsKey(ViewManager.OFFLINE_COUNT_KEY)) {
                int count = extras.getInt(ViewManager.OFFLINE_COUNT_KEY);
                if (count != offlineCount) {
                    offlineCount = count;
                    // Text is set only on a change; a count restored from the bundle got its
                    // text in the constructor.
                    button.setText("" + offlineCount);
                }
            }
        }

        // Example: a count of 3 with the map shown makes the layout visible, while a count of 0
        // hides it even with the map shown.
        if (mapDisplayed && offlineCount != 0) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ViewManager.OFFLINE_COUNT_KEY, offlineCount);
    }

    @Override
    public void reset() {
        // Only the stored count is cleared, so the next update hides the layout unless its extras
        // bring a non-zero count.
        offlineCount = 0;
    }

    @Override public void onClick(View v) {

    }
}
