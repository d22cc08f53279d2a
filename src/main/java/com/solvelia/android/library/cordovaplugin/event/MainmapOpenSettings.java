/*
 * Produces a MainMap event named OpenSettings that never carries a payload. Its status is always
 * OK, and its message is built once and then returned by both Event overrides.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast a message to indicate that the user wishes to open the settings
 */
public class MainmapOpenSettings extends Event {

  private static final String openSettingsJson = "{ \"target\": \"MainMap\", \"name\": \"OpenSettings\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  public MainmapOpenSettings(CordovaActivity cordovaActivity) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    // Every construction parses the constant again into a new object; the only possible
    // JSONException source is this unchanging text.
    this.message = new JSONObject(openSettingsJson);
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
