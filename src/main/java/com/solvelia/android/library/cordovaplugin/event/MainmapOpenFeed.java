/*
 * Holds a constant MainMap message named OpenFeed with an OK status. The constructor builds both
 * values once, and the two overrides hand them back to the Event base unchanged.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast a message to indicate that the user wishes to open their feed
 */
public class MainmapOpenFeed extends Event {

  private static final String openFeedJson = "{ \"target\": \"MainMap\", \"name\": \"OpenFeed\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  public MainmapOpenFeed(CordovaActivity cordovaActivity) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    // Parsing the constant per instance gives each event a separate JSONObject, and a
    // JSONException could only arise from this fixed template.
    this.message = new JSONObject(openFeedJson);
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
