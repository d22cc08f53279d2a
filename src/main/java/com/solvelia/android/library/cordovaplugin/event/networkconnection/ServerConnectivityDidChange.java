/*
 * Produces a NetworkConnection event named ServerConnectivityDidChange whose data field carries
 * the boolean passed in, sent with an OK status.
 */
package com.solvelia.android.library.cordovaplugin.event.networkconnection;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast a message to indicate whether the server can be reached
 */
public class ServerConnectivityDidChange extends Event {

  private static final String json = "{ \"target\": \"NetworkConnection\", \"name\": \"ServerConnectivityDidChange\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  public ServerConnectivityDidChange(CordovaActivity cordovaActivity, boolean hasServerConnectivity) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    // Parsing the template per instance keeps the added data field out of other instances; with
    // false passed in, the message holds target, name and "data": false.
    this.message = new JSONObject(json);
    this.message.put("data", hasServerConnectivity);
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
