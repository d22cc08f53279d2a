/*
 * Carries a registration token string as the data field of a Push event named Token, sent with an
 * OK status.
 */
package com.solvelia.android.library.cordovaplugin.event.push;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * New Registration Token
 */
public class Token extends Event {

  private static final String json = "{ \"target\": \"Push\", \"name\": \"Token\"}";
  private final JSONObject message;

  private final PluginResult.Status status;

  public Token(CordovaActivity cordovaActivity, String token) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    this.message = new JSONObject(json);
    // The token is stored as a plain string; with org.json, a null token removes the key, leaving
    // only target and name.
    this.message.put("data", token);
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
