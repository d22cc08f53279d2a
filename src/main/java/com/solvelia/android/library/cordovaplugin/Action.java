package com.solvelia.android.library.cordovaplugin;

/**
 * An action is created by reflection with no arguments, so every implementation needs a public
 * no-arg constructor and a class name matching the camel-cased action name.
 */
public interface Action {
    /**
     * Called from the cordova plugin.
     *
     * The action gets passed an ActionCallback where it can get metadata and perform callback.
     * @param callBack the callback to to the calling plugin regarding the success or failure of the
     *                 action.
     */
    void performAction(ActionCallBack callBack);

    /**
     *  If the callback is long lived, and you wish to execute actionComplete() on
     *  the ActionCallBack multiple times you can return true and it will
     *  set keepCallback on the plugin result prior to sending
     *  it. This is useful for actions that subscribe to support callback.
     * @return true if the callback lasts more than once False otherwise
     */
    boolean keepCallBack();
}
