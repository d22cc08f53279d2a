/*
 * Packs an offline area's id, state, and completed and expected counts into a nested data object
 * inside an OfflineArea event named DownloadProgress, sent with an OK status.
 */
package com.solvelia.android.library.cordovaplugin.event.offline;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information about the state of an offline area download
 */
public class DownloadProgress extends Event {
  /**
   * Possible states of an offline area
   */
  public enum OfflineState {
    /**
     * The receiver gets the ordinal, so this order is part of the message: Unknown is 0 and Failed
     * is 5. Reordering or inserting constants changes the numbers sent.
     */
    Unknown,
    Inactive,
    Active,
    Complete,
    Invalid,
    Failed
  }

  private static final String json = "{ \"target\": \"OfflineArea\", \"name\": \"DownloadProgress\"}";
  private final JSONObject message;
  private final PluginResult.Status status;

  public DownloadProgress(
      CordovaActivity cordovaActivity, long id, OfflineState state, long completed, long expected)
      throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    this.message = new JSONObject(json);
    JSONObject data = new JSONObject();
    data.put("id", id);
    // A null state throws NullPointerException here; Complete, for example, is sent as 3.
    data.put("state", state.ordinal());
    data.put("completed", completed);
    data.put("expected", expected);

    this.message.put("data", data);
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
