/*
 * Builds a RegionWillChange event addressed to MainMap or OfflineArea depending on the mode. It
 * reads the mode constants from RegionDidChange instead of defining its own. The status is always
 * OK, and the message does not change after construction.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fired when ever the main map's region starts changing
 */
public class RegionWillChange extends Event {

  private static final String onlineJson = "{ \"target\": \"MainMap\", \"name\": \"RegionWillChange\"}";
  private static final String offlineJson = "{ \"target\": \"OfflineArea\", \"name\": \"RegionWillChange\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  public RegionWillChange(CordovaActivity cordovaActivity, int mode) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;

    // MODE_OFFLINE (0) picks the OfflineArea text and MODE_ONLINE (1) picks the MainMap text; any
    // other value throws IllegalArgumentException.
    switch (mode) {
      case RegionDidChange.MODE_OFFLINE:
        message = new JSONObject(offlineJson);
        break;
      case RegionDidChange.MODE_ONLINE:
        message = new JSONObject(onlineJson);
        break;
      default:
        throw new IllegalArgumentException("Invalid mode proived");
    }
  }

  @Override
  protected PluginResult.Status getStatus() {
    return status;
  }

  @Override
  protected JSONObject getMessage() {
    return message;
  }
}
