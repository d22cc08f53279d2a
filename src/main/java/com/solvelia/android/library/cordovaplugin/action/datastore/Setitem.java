/*
 * Stores one key and value pair from the argument object at index 2 in the data store cache,
 * answering OK or ERROR from the boolean that TMDataProvider returns.
 */
package com.solvelia.android.library.cordovaplugin.action.datastore;

import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Setitem implements Action {
  private static final String TAG = "DataStore.SetItem";

  @Override
  public void performAction(ActionCallBack callBack) {
    try {
      JSONObject argument = callBack.getArgs().getJSONObject(2);
      String key = argument.getString("key");
      // getString turns a non-string value into text, so {"key":"n","value":5} stores "5"; a
      // missing key or value field throws before anything is written and ends with the
      // ActionJsonException result.
      String value = argument.getString("value");
      boolean success = TMDataProvider.setCacheItem(callBack.getActivity(), key, value);

      if (success) {
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
      } else {
        callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
      }
    } catch (JSONException e) {
      callBack.actionComplete(ActionJsonException.send(TAG, e));
    }
  }

  @Override
  public boolean keepCallBack() {
    return false;
  }
}
