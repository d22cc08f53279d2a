/*
 * Wraps a received push payload, given as JSON text, in a Push event named Notification with an OK
 * status.
 */
package com.solvelia.android.library.cordovaplugin.event.push;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification was received
 */
public class Notification extends Event {

  private static final String json = "{ \"target\": \"Push\", \"name\": \"Notification\"}";
  private final JSONObject message;

  private final PluginResult.Status status;

  public Notification(CordovaActivity cordovaActivity, String data) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    this.message = new JSONObject(json);
    // The payload is parsed rather than stored as a string, so the data field is a nested object.
    // Text that is not a JSON object makes the constructor throw JSONException.
    this.message.put("data", new JSONObject(data));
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
