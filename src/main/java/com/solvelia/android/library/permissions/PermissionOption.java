/*
 * Describes one runtime permission to the permissions manager. Subclasses supply the manifest
 * permission name, the explanation and failure dialog texts, the failure button's action and the
 * event to send on grant. The manager keys its requests by the permission string.
 */
package com.solvelia.android.library.permissions;

import android.content.DialogInterface;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

abstract class PermissionOption {
    protected final CordovaActivity activity;

    PermissionOption(CordovaActivity activity) {
        this.activity = activity;
    }

    /**
     * Both codes are final and fixed at 0 and 1 for every subclass. The manager therefore tells
     * options apart by permission string, and uses the code only to know whether an explanation
     * came first.
     */
    final int getRequestPermissionCode() {
        return 0;
    }

    final int getRequestPermissionAfterExplanationCode(){
        return getRequestPermissionCode() + 1;
    }

    abstract String getManifestPermissionString();

    abstract String getPermissionRequestDialogTitle();
    abstract String getPermissionRequestDialogMessage();
    abstract String getPermissionRequestDialogOKButtonTitle();

    abstract String getPermissionFailDialogTitle();
    abstract String getPermissionFailDialogMessage();
    abstract String getPermissionFailDialogOKButtonTitle();

    abstract DialogInterface.OnClickListener getNewPermissionFailDialogOKClickedListener();

    abstract Event getNewPermissionChangeEvent();
}
