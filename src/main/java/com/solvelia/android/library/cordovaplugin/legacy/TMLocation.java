/*
 * Reports to JavaScript whether device location is available, through one callback that is kept
 * open. checkService saves the callback and its dialog texts. It then registers a receiver for
 * location mode and provider changes and sends the current state. checkAgain re-sends the state
 * only if it changed. While location is off, both show a dialog offering the location settings
 * screen.
 */
package com.solvelia.android.library.cordovaplugin.legacy;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvelia.android.library.cordovaplugin.SolveLiaCordovaPlugin;
import com.solvelia.android.library.cordovaplugin.UnsupportedCordovaActionException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class TMLocation extends LegacyPlugin {
    /**
     * Set by the latest checkService call; checkAgain, the receiver and sendServiceAvailable all
     * send through it.
     */
    private CallbackContext checkServiceCallback;
    /**
     * Dialog texts read by index: title 0, message 1, positive button 2, negative button 3.
     */
    private CordovaArgs checkServiceArgs;
    /**
     * The last value sent to JavaScript, which is used to detect real transitions.
     */
    private boolean available = false;

    public TMLocation(CordovaInterface cordova, SolveLiaCordovaPlugin tmPlugin) {
        super(cordova, tmPlugin);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException, UnsupportedCordovaActionException {
        boolean result = true;
        if (action.equals("checkService")) {
            checkServiceCallback = callbackContext;
            checkServiceArgs = args;
            checkService();
        } else if (action.equals("checkAgain")) {
            // checkAgain is ignored before any checkService, since there is no callback to send to
            // yet.
            if (checkServiceCallback != null) {
                checkAgain();
            }
        } else {
            // Any other action returns false.
            result = false;
        }
        return result;
    }

    private void checkService() {
        // Runs on Cordova's thread pool, away from the UI thread.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // listen for a change of locationMode or settings
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
                intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
                // The receiver is stored on the plugin, then the activity registers it with the
                // filter above.
                TMLocation.this.tmPlugin.setServiceStateChangeReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only real transitions are sent, each the negation of the last sent
                        // state.
                        if (serviceAvailable() != available) {
                            sendServiceAvailable(!available);
                        }
                    }
                });
                cordova.getActivity().registerReceiver(tmPlugin.getServiceStateChangeReceiver(), intentFilter);

                // The current state is always sent once, so JavaScript receives a first value even
                // when it matches the default false.
                if (serviceAvailable()) {
                    sendServiceAvailable(true);
                } else {
                    sendServiceAvailable(false);
                    askPermission();
                }
            }
        });
    }

    private void checkAgain() {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // For example, if true was last sent and location is now off, false is sent and
                // available becomes false.
                if (serviceAvailable() != available) {
                    sendServiceAvailable(!available);
                }
                // The dialog shows again on every checkAgain while location stays unavailable.
                if (! available) {
                    askPermission();
                }
            }
        });
    }

    private void sendServiceAvailable(boolean available) {
        // Updated before sending, so the next comparison against available uses the value
        // JavaScript just received.
        this.available = available;
        PluginResult result = new PluginResult(PluginResult.Status.OK, available);
        // Keeping the callback lets the same JavaScript callback receive later transitions.
        result.setKeepCallback(true);
        this.checkServiceCallback.sendPluginResult(result);
    }

    /**
     * A GPS provider that is enabled counts as available. Otherwise, on KitKat and later, any
     * location mode other than off counts, so a network-only mode still gives true. If that
     * setting is missing, the result stays false. On older versions, a non-empty allowed-providers
     * string counts as available.
     */
    private boolean serviceAvailable() {
        boolean result = false;
        final Context context = cordova.getActivity();

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            result = true;
        } else {
            int locationMode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    result = locationMode != Settings.Secure.LOCATION_MODE_OFF;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                result = !TextUtils.isEmpty(locationProviders);
            }
        }
        return result;
    }

    private void askPermission() {
        // Dialogs must be built on the UI thread, and this runs on pool threads.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMLocation.this.alertToTurnOnService(TMLocation.this.checkServiceArgs, TMLocation.this.cordova.getActivity());
            }
        });
    }

    /**
     * If args holds fewer than four strings, getString throws JSONException, which is printed, and
     * no dialog appears.
     */
    private void alertToTurnOnService(CordovaArgs args, final Context context) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle(args.getString(0))
                    .setMessage(args.getString(1))
                    .setPositiveButton(args.getString(2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the system location settings; the negative
                            // button has no listener and only dismisses.
                            Intent goToSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(goToSettings);
                        }
                    })
                    .setNegativeButton(args.getString(3), null)
                    .show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
