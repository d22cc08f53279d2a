/*
 * Reports a failed Cordova plugin action as a SolveLiaError tagged Offline, then returns a
 * PluginResult with ERROR status and no payload for the caller to pass back.
 */
package com.solvelia.android.library.utils;

import org.apache.cordova.PluginResult;

public class ActionJsonException {

    public static PluginResult send(String tag, String msg, Throwable throwable) {
        new SolveLiaError.Builder(tag, msg, throwable)
            .addTags(ErrorTags.Offline)
            .build()
            .send();

        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * The two-argument Builder puts a generic Exception in place of a throwable here.
     */
    public static PluginResult send(String tag, String msg) {
        new SolveLiaError.Builder(tag, msg)
            .addTags(ErrorTags.Offline)
            .build()
            .send();

        return new PluginResult(PluginResult.Status.ERROR);
    }

    /**
     * With no message given, the fixed text "Action exception" is logged.
     */
    public static PluginResult send(String tag, Throwable throwable) {
        new SolveLiaError.Builder(tag, "Action exception", throwable)
            .addTags(ErrorTags.Offline)
            .build()
            .send();

        return new PluginResult(PluginResult.Status.ERROR);
    }
}
