/*
 * Builds an OfflineArea AreasReady event whose data field is a JSON array of the given area ids.
 * The ids are copied at construction, and the event is returned with an OK status.
 */
package com.solvelia.android.library.cordovaplugin.event.offline;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Event;

import java.util.Set;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ids of the offline areas that are ready
 */
public class AreasReady extends Event {

  private static final String json = "{ \"target\": \"OfflineArea\", \"name\": \"AreasReady\"}";
  private final JSONObject message;
  private final JSONArray ids;

  private final PluginResult.Status status;

  public AreasReady(CordovaActivity cordovaActivity, Set<Long> areas) throws JSONException {
    super(cordovaActivity);
    this.status = PluginResult.Status.OK;
    this.message = new JSONObject(json);
    this.ids = new JSONArray();
    // Each Long is unboxed, so a null element throws NullPointerException. An empty set yields
    // "data": [], and the array follows the set's iteration order.
    for (long id : areas) {
      ids.put(id);
    }
    this.message.put("data", ids);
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
