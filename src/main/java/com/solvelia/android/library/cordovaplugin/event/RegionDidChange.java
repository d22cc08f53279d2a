/*
 * Builds a RegionDidChange event whose target depends on the mode argument: MODE_ONLINE addresses
 * MainMap and MODE_OFFLINE addresses OfflineArea. The status is always OK, and the message is
 * fixed at construction and then returned by the Event overrides.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fired when ever a map region has finished changing
 * See {@link RegionWillChange}
 */
public class RegionDidChange extends Event {

  private static final String onlineJson = "{ \"target\": \"MainMap\", \"name\": \"RegionDidChange\"}";
  private static final String offlineJson = "{ \"target\": \"OfflineArea\", \"name\": \"RegionDidChange\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  /**
   * RegionWillChange also uses these mode values, so changing them affects both events.
   */
  public static final int MODE_OFFLINE = 0;
  public static final int MODE_ONLINE = 1;

  public RegionDidChange(CordovaActivity cordovaActivity, int mode) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;

    switch (mode) {
      case MODE_OFFLINE:
        message = new JSONObject(offlineJson);
        break;
      case MODE_ONLINE:
        message = new JSONObject(onlineJson);
        break;
      default:
        // Any other mode, for example 2, is rejected, so no event object is created.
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
