/*
 * Checks and requests Android runtime permissions, each described by a PermissionOption. In-flight
 * requests are tracked in a map keyed by permission string. A request either goes straight to the
 * system with code 0, or first shows an explanation dialog on the UI thread whose OK button
 * requests with code 1. The activity must forward its permission results to
 * onRequestPermissionsResult. There a grant sends the option's change event, a code-0 denial asks
 * again, and a code-1 denial shows the failure dialog. The SolveliaServiceManager lifecycle
 * callbacks do nothing here.
 */
package com.solvelia.android.library.permissions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.SolveliaServiceManager;
import com.solvelia.android.library.utils.TLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PermissionsManager implements SolveliaServiceManager {
    private static final String TAG = "PermissionsManager";

    private final CordovaActivity activity;

    /**
     * Zero until the first direct request, so before then the 500 ms test in
     * onRequestPermissionsResult is always false.
     */
    private long lastRequest = 0;

    /**
     * Holds each option whose request has been made but whose result has not yet arrived. Entries
     * are removed only in onRequestPermissionsResult.
     */
    private final Map<String, PermissionOption> currentPermissionOptions =
            new HashMap<String, PermissionOption>();

    public PermissionsManager(CordovaActivity activity) {
        this.activity = activity;
    }

    public boolean hasLocationPermissions() {
        // A new option object is made per call; the check uses only its permission string.
        return hasPermissionOfType(new LocationPermissionOption(activity));
    }

    public void requestLocationPermission() {
        requestPermissionOfType(new LocationPermissionOption(activity));
    }

    private boolean hasPermissionOfType(PermissionOption permissionOption) {
        int res = ContextCompat.checkSelfPermission(activity, permissionOption.getManifestPermissionString());
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissionOfType(final PermissionOption permissionOption) {
        // Asking again for a permission whose result is still pending throws. The same permission
        // can be requested again only after its result, or an empty cancelled result, has been
        // handled.
        if (currentPermissionOptions.containsKey(permissionOption.getManifestPermissionString())) {
            throw new AssertionError("Two requests for the same permission should be avoided");
        }
        currentPermissionOptions.put(permissionOption.getManifestPermissionString(), permissionOption);
        TLog.d(TAG, "request permission");
        // The system returns true here when the user has denied the permission before without
        // choosing not to be asked again. In that case the explanation dialog comes before the
        // system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permissionOption.getManifestPermissionString())) {

            TLog.i(TAG, "Displaying permission rationale to provide additional context.");

            // The dialog is built and shown on the UI thread, since this method may be reached
            // from another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle(permissionOption.getPermissionRequestDialogTitle());
                    alertDialog.setMessage(permissionOption.getPermissionRequestDialogMessage());
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, permissionOption.getPermissionRequestDialogOKButtonTitle(),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Requesting with the after-explanation code makes a later
                                    // denial show the failure dialog instead of asking a third
                                    // time.
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{permissionOption.getManifestPermissionString()},
                                            permissionOption.getRequestPermissionAfterExplanationCode());
                                }
                            });
                    alertDialog.show();
                }
            });

        } else {

            TLog.d(TAG, "No Explanation required");

            // Only the direct path stamps the time. The 500 ms test in the result handler
            // therefore measures from the last request made without an explanation.
            lastRequest = System.currentTimeMillis();
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionOption.getManifestPermissionString()},
                    permissionOption.getRequestPermissionCode());
        }
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request gives empty arrays: it is cancelled, and may be made again.
        if (permissions.length == 0) {
            // Every option shares codes 0 and 1, so a cancelled result with either code drops the
            // first tracked option the HashMap iterator yields. It returns false if nothing
            // matched.
            for (Iterator<PermissionOption> it = currentPermissionOptions.values().iterator(); it.hasNext(); ) {
                PermissionOption option = it.next();
                if (requestCode == option.getRequestPermissionCode() || requestCode == option.getRequestPermissionAfterExplanationCode()) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
        // Lookup is by the first permission only.
        PermissionOption permissionOption = currentPermissionOptions.get(permissions[0]);
        // A result for a permission this manager did not request is ignored, and false is
        // returned.
        if(permissionOption == null){
            return false; //nothing needs refreshing
        }
        // The entry is removed before the length check, so even if the assertion below throws, the
        // permission can be requested again.
        currentPermissionOptions.remove(permissionOption.getManifestPermissionString());
        TLog.d(TAG, "perm result: " + requestCode + "," + permissions[0] + "," + grantResults[0]);
        if(permissions.length != 1){
            throw new AssertionError("Why is permissions length not 1?\n" +
                    "The PermissionsManager.onRequestPermissionsResult method" +
                    "is not programmed to work when the length is not 1.\n" +
                    "(permissions == " + Arrays.toString(permissions) + ")");
        }
        // The result is read from the first element only, which the length check above guarantees
        // is the only one.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TLog.v(TAG, "GRANTED");
            permissionOption.getNewPermissionChangeEvent().send();
            currentPermissionOptions.remove(permissionOption.getManifestPermissionString());
            return true;
        } else {
            //A denial arriving within 500 ms of a direct request is handled
            //like a denial after the explanation.
            if((System.currentTimeMillis() - lastRequest) < 500){
                // Example: a denial 200 ms after a direct code-0 request is treated as code 1. It
                // then ends at the failure dialog instead of calling requestPermissionOfType
                // again.
                requestCode = permissionOption.getRequestPermissionAfterExplanationCode();
            }

            if (requestCode == permissionOption.getRequestPermissionCode()) {
                TLog.v(TAG, "NOT GRANTED");
                // The entry was removed above, so this second request passes the duplicate check.
                // This time the system may ask for the explanation dialog first.
                requestPermissionOfType(permissionOption);

            } else if (requestCode == permissionOption.getRequestPermissionAfterExplanationCode()) {
                //User has 'OK-ed' the explanation option
                TLog.d(TAG, "NOT GRANTED - POST EXPLANTATION");

                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle(permissionOption.getPermissionFailDialogTitle());
                alertDialog.setMessage(permissionOption.getPermissionFailDialogMessage());
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, permissionOption.getPermissionFailDialogOKButtonTitle(),
                        permissionOption.getNewPermissionFailDialogOKClickedListener());
                alertDialog.show();

            }
            // Any denial counts as handled, including one whose code matches neither branch.
            return true;
        }
    }

    /**
     * The SolveliaServiceManager lifecycle hooks below need no work from this manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onRestart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onLowMemory() {}

    @Override
    public void onDestroy() {}

    @Override
    public void reset() {}

    @Override
    public void networkStateChanged() {}

    @Override
    public void locationChanged(Location location) {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}


}
