/*
 * Removes one cached entry named by the key field of the argument object at index 2, answering OK
 * or ERROR from the boolean that TMDataProvider returns.
 */
package com.solvelia.android.library.cordovaplugin.action.datastore;

import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Removeitem implements Action {
  private static final String TAG = "DataStore.RemoveItem";

  @Override
  public void performAction(ActionCallBack callBack) {
    try {
      // A missing argument object or key field throws JSONException, so nothing is removed and the
      // caller gets the ActionJsonException result instead of a plain ERROR.
      JSONObject argument = callBack.getArgs().getJSONObject(2);
      String key = argument.getString("key");
      boolean success = TMDataProvider.removeCacheItem(callBack.getActivity(), key);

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
