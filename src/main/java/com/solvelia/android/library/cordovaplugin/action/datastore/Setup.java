package com.solvelia.android.library.cordovaplugin.action.datastore;

import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;

/**
 * This action never calls actionComplete, so the JavaScript callback never fires. Callers must not
 * wait for a result.
 */
public class Setup implements Action {
  @Override
  public void performAction(ActionCallBack callBack) {
    // Nothing to set up; no result is sent.
  }

  /**
   * If the callback is long lived, and you wish to execute actionComplete() on
   * the ActionCallBack multiple times you can return true and it will
   * set keepCallback on the plugin result prior to sending
   * it. This is useful for actions that subscribe to support callback.
   *
   * @return true if the callback lasts more than once False otherwise
   */
  @Override
  public boolean keepCallBack() {
    return false;
  }
}
