/*
 * Builds an OfflineArea MapStyle event whose data is the string Satellite or Streets, sent with an
 * OK status.
 */
package com.solvelia.android.library.cordovaplugin.event.offline;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about the active map style
 */
public class MapStyle extends Event {

  private static final String json = "{ \"target\": \"OfflineArea\", \"name\": \"MapStyle\"}";
  private final JSONObject message;

  private final PluginResult.Status status;

  public MapStyle(CordovaActivity cordovaActivity, MapStyleEnum mapStyleEnum) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    this.message = new JSONObject(json);
    // Only SATELLITE maps to Satellite. Every other MapStyleEnum value, and null, is reported as
    // Streets, because the reference comparison never dereferences the argument.
    this.message.put("data", (mapStyleEnum == MapStyleEnum.SATELLITE) ? "Satellite" : "Streets");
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
