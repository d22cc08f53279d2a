package com.solvelia.android.library.cordovaplugin;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.legacy.OfflineNotifyService;
import com.solvelia.android.library.cordovaplugin.legacy.TMLocation;
import com.solvelia.android.library.utils.ErrorTags;
import com.solvelia.android.library.utils.StringUtils;
import com.solvelia.android.library.utils.TLog;
import com.solvelia.android.library.utils.SolveLiaError;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/**
 * Entry point for JavaScript calls. "exec" calls are routed by reflection to an Action class; any
 * other action name falls through to the legacy handler.
 */
public class SolveLiaCordovaPlugin extends CordovaPlugin {

  /**
   * TAG
   */
  private static final String TAG = "TMCordovaPlugin";

  /**
   * Receiver for service state changes, unregistered on destroy.
   */
  private BroadcastReceiver serviceStateChangeReceiver;

  /**
   * Handles the legacy actions; one for the plugin's life, so the callback that checkService keeps
   * is still there when checkAgain comes.
   */
  private TMLocation legacyLocation;

  /**
   * Constructor
   */
  public SolveLiaCordovaPlugin() {
    /*
     * Empty constructor
     */
  }

  /**
   * Called from Javascript
   * @param action String the action being processed
   * @param args CordovaArgs arguments passed to the action
   * @param callbackContext CallbackContext reference to the context
   * @return true if successful
   */
  @Override
  public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) {
    final long start = System.currentTimeMillis();
    TLog.v(TAG, "Execute Action: " + action);
    boolean successful;

    try {
      // Only arguments 0 and 1 are required here; argument 2 is optional and read only for the log
      // label.
      if (action.toLowerCase().equals("exec")) {
        final String targetString = args.getString(0).toLowerCase();
        final String targetAction = args.getString(1).toUpperCase();

        String argument = "none";
        try {
          argument = args.getString(2);
        } catch (Exception e) {
          //NO ARGS PASSED TO JAVA
        }

        final String actionNiceName = targetString + "." + targetAction + "(" + argument + ")";
        TLog.d(TAG, "CDP Action: " + actionNiceName);

        // Example: target "DataStore" and action "getItem" become "datastore" and "GETITEM", then
        // resolve to cordovaplugin.action.datastore plus StringUtils.toCamelCase("GETITEM"). A
        // missing class ends in the ClassNotFoundException branch.
        Class<?> klass = Class.forName("com.solvelia.android.library.cordovaplugin.action." + targetString + "." + StringUtils.toCamelCase(targetAction));
        final Action runnable = (Action) klass.newInstance();

        successful = true;
        final long prep = System.currentTimeMillis();
        // Lookup and instantiation run on the calling thread, so anything over 10ms is logged as a
        // warning.
        if ( prep - start > 10) {
          TLog.w(TAG, actionNiceName+" Prep Time: "+(prep - start)+"ms");
        }

        // The action runs on the Cordova thread pool, so execute() returns true before the action
        // finishes. Actions must call actionComplete themselves, including on failure.
        cordova.getThreadPool().execute(new Runnable() {
          @Override
          public void run() {
            runnable.performAction(new ActionCallBack() {
              @Override
              public void actionComplete(PluginResult result) {
                // keepCallBack() is applied to every result, so a long-lived action can call
                // actionComplete repeatedly.
                result.setKeepCallback(runnable.keepCallBack());
                TLog.d(TAG, "SENDRESULT for ACTION: "+ actionNiceName +" Result: (" + result.getStatus() + ")" + result.getMessage());
                callbackContext.sendPluginResult(result);
                long end = System.currentTimeMillis();
                if (end - prep > 10) {
                  TLog.w(TAG, actionNiceName+" Execution Time: "+(end - prep)+"ms");
                }
              }

              @Override
              public CallbackContext getCordovaCallbackContext() {
                return callbackContext;
              }

              @Override
              public CordovaActivity getActivity() {
                return (CordovaActivity)cordova.getActivity();
              }

              @Override
              public CordovaArgs getArgs() {
                return args;
              }
            });
          }
        });
      } else {
        successful = checkLegacyAction(action, args, callbackContext);
      }
    } catch (UnsupportedCordovaActionException exp) {
      new SolveLiaError.Builder(TAG, "CordovaPlugin error", exp).addTags(ErrorTags.CordovaPlugin).build().send();
      TLog.w(TAG, Log.getStackTraceString(exp));
      successful = false;
    } catch (JSONException exp) {
      new SolveLiaError.Builder(TAG, "CordovaPlugin error", exp).addTags(ErrorTags.CordovaPlugin, ErrorTags.JSON).build().send();
      TLog.w(TAG, Log.getStackTraceString(exp));
      callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
      successful = true;
    } catch (ClassNotFoundException exp) {
      new SolveLiaError.Builder(TAG, "CordovaPlugin error", exp).addTags(ErrorTags.CordovaPlugin, ErrorTags.Reflection).build().send();
      TLog.w(TAG, Log.getStackTraceString(exp));
      successful = false;
    } catch (Exception exp) {
      new SolveLiaError.Builder(TAG, "CordovaPlugin error", exp).addTags(ErrorTags.CordovaPlugin).build().send();
      TLog.w(TAG, Log.getStackTraceString(exp));
      successful = false;
    }
    return successful;
  }

  /**
   * Checks the actions using the legacy calling structure.
   * @param action String
   * @param args CordovaArgs
   * @param callbackContext CallbackContext
   * @return if successful
   * @throws UnsupportedCordovaActionException exception thrown if it's not found.
   * @throws JSONException if invalid JSON is detected
   */
  private boolean checkLegacyAction(String action, CordovaArgs args, CallbackContext callbackContext) throws UnsupportedCordovaActionException, JSONException {
    if (legacyLocation == null) {
      legacyLocation = new TMLocation(this.cordova, this);
    }
    return legacyLocation.execute(action, args, callbackContext);
  }

  @Override
  public void onStart() {
    super.onStart();
    // In the foreground, the offline notify service is told "off".
    sendNotifyServiceIntent("off");
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stop and pause tell the service "on", so it takes over while the app is in the background.
    sendNotifyServiceIntent("on");
  }

  @Override
  public void onResume(boolean multitasking) {
    super.onResume(multitasking);
    sendNotifyServiceIntent("off");
  }

  @Override
  public void onPause(boolean multitasking) {
    super.onPause(multitasking);
    sendNotifyServiceIntent("on");
  }

  /**
   * Sends an intent to the OfflineNotifyService to switch it
   * on or off based on the state of the app.
   * @param com String
   */
  private void sendNotifyServiceIntent(String com) {
    Intent startServiceIntent = new Intent(cordova.getActivity(), OfflineNotifyService.class);
    startServiceIntent.putExtra("action", com);
    cordova.getActivity().startService(startServiceIntent);
  }

  @Override
  public void onDestroy() {
    // The receiver is registered elsewhere and only held here; null it after unregistering so a
    // second destroy does not unregister it twice.
    if (serviceStateChangeReceiver != null) {
      cordova.getActivity().unregisterReceiver(serviceStateChangeReceiver);
      serviceStateChangeReceiver = null;
    }
  }

  /**
   * Sets the serviceStateChangeReceiver object reference
   * @param serviceStateChangeReceiver BroadcastReceiver
   */
  public void setServiceStateChangeReceiver(BroadcastReceiver serviceStateChangeReceiver) {
    this.serviceStateChangeReceiver = serviceStateChangeReceiver;
  }

  /**
   * Returns the serviceStateChangeReceiver reference
   * @return BroadcastReceiver
   */
  public BroadcastReceiver getServiceStateChangeReceiver() {
    return serviceStateChangeReceiver;
  }
}
