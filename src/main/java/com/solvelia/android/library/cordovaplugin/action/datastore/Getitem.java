/*
 * Looks up one cached string by the key field of the argument object at index 2 and returns it to
 * JavaScript as {"value": ...}. A failed lookup or unreadable arguments end the call with an error
 * result.
 */
package com.solvelia.android.library.cordovaplugin.action.datastore;

import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Getitem implements Action {
  private static final String TAG = "DataStore.GetItem";

  @Override
  public void performAction(ActionCallBack callBack) {
    try {
      JSONObject response = new JSONObject();
      JSONObject argument = callBack.getArgs().getJSONObject(2);
      String key = argument.getString("key");
      String value = TMDataProvider.getCacheItem(callBack.getActivity(), key);

      // A null lookup gives a bare ERROR with no message; for key "token" holding "abc", the OK
      // result is {"value":"abc"}.
      if (value == null) {
        callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
      } else {
        response.put("value", value);
        callBack.actionComplete(new PluginResult(PluginResult.Status.OK, response));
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
