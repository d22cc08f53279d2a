/*
 * Reports an event-sending failure as a SolveLiaError tagged Offline; unlike ActionJsonException,
 * nothing is returned to the caller.
 */
package com.solvelia.android.library.utils;

public class EventJsonException {

    public static void send(String tag, String msg, Throwable throwable) {
        new SolveLiaError.Builder(tag, msg, throwable)
            .addTags(ErrorTags.Offline)
            .build()
            .send();
    }

    public static void send(String tag, String msg) {
        new SolveLiaError.Builder(tag, msg)
            .addTags(ErrorTags.Offline)
            .build()
            .send();
    }

    /**
     * With no message given, the fixed text "Event send exception" is logged.
     */
    public static void send(String tag, Throwable throwable) {
        new SolveLiaError.Builder(tag, "Event send exception", throwable)
            .addTags(ErrorTags.Offline)
            .build()
            .send();
    }
}
