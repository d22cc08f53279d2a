/*
 * Clears the whole data store cache for the activity and answers the single JavaScript callback
 * with OK when TMDataProvider reports success, ERROR otherwise.
 */
package com.solvelia.android.library.cordovaplugin.action.datastore;

import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

import org.apache.cordova.PluginResult;

public class Clear implements Action {
  private static final String TAG = "DataStore.Clear";

  @Override
  public void performAction(ActionCallBack callBack) {
    boolean success = TMDataProvider.clearCache(callBack.getActivity());

    // The error result carries no message, so the caller only learns that clearing failed.
    if (success) {
      callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
    } else {
      callBack.actionComplete(new PluginResult(PluginResult.Status.ERROR));
    }
  }

  @Override
  public boolean keepCallBack() {
    return false;
  }
}
