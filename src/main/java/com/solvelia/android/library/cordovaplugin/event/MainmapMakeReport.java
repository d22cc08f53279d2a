/*
 * Wraps one fixed message, with target MainMap and name MakeReport, as an event whose status is
 * always OK. Both values are set once in the constructor and returned unchanged by the Event
 * overrides.
 */
package com.solvelia.android.library.cordovaplugin.event;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast a message to indicate that the user wishes to create a report
 */
public class MainmapMakeReport extends Event {

  private static final String makeReportJson = "{ \"target\": \"MainMap\", \"name\": \"MakeReport\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  public MainmapMakeReport(CordovaActivity cordovaActivity) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    // Each instance parses its own copy of the constant, so the declared JSONException can only
    // come from this fixed text.
    this.message = new JSONObject(makeReportJson);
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
