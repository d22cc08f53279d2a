package com.solvelia.android.library.cordovaplugin;

import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.utils.TLog;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * An Abstract Event class for use with CordovaPlugin callbacks
 */
public abstract class Event {

    /**
     * TAG
     */
    public static final String TAG = "AbstractEvent";

    /**
     * CordovaActivity that holds the cordova callback
     */
    private final CordovaActivity activity;

    /**
     * Constructor
     * @param activity CordovaActivity
     */
    public Event(CordovaActivity activity) {
        this.activity = activity;
    }

    /**
     * Abstract getMessage
     * @return JSONObject
     */
    protected abstract JSONObject getMessage();

    /**
     * Abstract getStatus
     * @return PluginResult.Status object
     */
    protected abstract PluginResult.Status getStatus();

    /**
     * Sends the message to the callback context.
     * @return true if a callback was available and the message was sent
     */
    public boolean send() {
        // Events reuse the activity's callback, which is null until one has been registered; in
        // that case nothing is sent and false is returned.
        TLog.d(TAG, "Sending Event: "+this.getClass().getName());

        CallbackContext callback = activity.getCordovaCallback();
        boolean sent = false;

        if (callback != null) {
            PluginResult.Status status = getStatus();
            JSONObject message = getMessage();
            // getMessage() is called only when a callback exists, so subclasses building costly
            // messages pay nothing when no one is listening.
            TLog.i(TAG, "CDP Event: "+message.toString());
            PluginResult pr = new PluginResult(status, message);
            TLog.i(TAG, "SENDRESULT for ACTION: "+this.getClass().getName()+" Result: (" + pr.getStatus() + ")" + pr.getMessage());
            // Keep the callback open so later events can still be delivered through the same
            // context; without it Cordova drops the callback after the first result.
            pr.setKeepCallback(true);
            callback.sendPluginResult(pr);
            sent = true;
        }

        return sent;
    }

    /**
     * Makes the message easier to process
     * @param target String
     * @param name String
     * @return JSON Object
     */
    protected JSONObject formatMessage(String target, String name) {
        return formatMessage(target, name, null);
    }

    /**
     * Makes the message easier to processes.
     * @param target String
     * @param name String
     * @param data Any
     * @return Jsonobject for message formatted.
     */
    protected JSONObject formatMessage(String target, String name, Object data) {
        // Keys are fixed as "target", "name" and optional "data". A null data leaves the key out
        // entirely rather than sending a JSON null.
        HashMap<String, Object> map = new HashMap<>();
        map.put("target", target);
        map.put("name", name);

        if (data != null) {
            map.put("data", data);
        }

        return new JSONObject(map);
    }
}
