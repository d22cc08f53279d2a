/*
 * Describes the fine-location permission for the permissions manager. It supplies the permission
 * name and the texts of the explanation and failure dialogs, all read from the activity's string
 * resources. It also supplies a failure-dialog button that closes the activity and a fresh
 * LocationPermissionChange event to send when the permission is granted.
 */
package com.solvelia.android.library.permissions;

import android.Manifest;
import android.content.DialogInterface;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;
import com.solvelia.android.library.cordovaplugin.event.LocationPermissionChange;

import solvelia.com.library.android.cordova.R;

class LocationPermissionOption extends PermissionOption {
    LocationPermissionOption(CordovaActivity activity) {
        super(activity);
    }

    @Override
    String getManifestPermissionString() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }

    @Override
    String getPermissionRequestDialogTitle() {
        return activity.getString(R.string.location_dialog_title);
    }

    @Override
    String getPermissionRequestDialogMessage() {
        // The explanation is two resource strings joined by a blank line, so each shows as its own
        // paragraph in the dialog.
        return activity.getString(R.string.location_dialog_text1) + "\n\n"
                + activity.getString(R.string.location_dialog_text2);
    }

    @Override
    String getPermissionRequestDialogOKButtonTitle() {
        return activity.getString(R.string.location_dialog_button);
    }

    @Override
    String getPermissionFailDialogTitle() {
        return activity.getString(R.string.location_permission_fail_dialogue_title);
    }

    @Override
    String getPermissionFailDialogMessage() {
        return activity.getString(R.string.location_permission_fail_dialogue_message);
    }

    @Override
    String getPermissionFailDialogOKButtonTitle() {
        // The failure dialog reuses the request dialog's button label rather than having its own
        // resource.
        return activity.getString(R.string.location_dialog_button);
    }

    @Override
    DialogInterface.OnClickListener getNewPermissionFailDialogOKClickedListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pressing OK after a final denial ends the activity, so the app does not carry on
                // without location.
                activity.finish();
            }
        };
    }

    @Override
    Event getNewPermissionChangeEvent() {
        // A new event object is built on each call, so each grant sends its own event.
        return new LocationPermissionChange(activity);
    }
}
