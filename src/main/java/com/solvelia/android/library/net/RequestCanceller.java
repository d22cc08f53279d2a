/*
 * Holds a one-way cancelled flag and, optionally, a Volley request to cancel along with it;
 * listeners can poll isCancelled to drop late results.
 */
package com.solvelia.android.library.net;

import android.support.annotation.Nullable;

import com.android.volley.Request;

import java.util.concurrent.atomic.AtomicBoolean;

public class RequestCanceller {
    @Nullable
    private Request request;
    private final AtomicBoolean isCancelled;

    public RequestCanceller() {
        this(null);
    }

    public RequestCanceller(@Nullable Request request) {
        this.request = request;
        isCancelled = new AtomicBoolean();
    }

    /**
     * Synchronized so only the first call sets the flag and cancels the attached request; later
     * calls do nothing, and the flag never resets.
     */
    public synchronized void cancel() {
        if (!isCancelled.get()) {
            isCancelled.set(true);
            if (request != null && !request.isCanceled()) {
                request.cancel();
            }
        }
    }

    public void setRequest(@Nullable Request request) {
        this.request = request;
    }

    public boolean isCancelled() {
        return isCancelled.get();
    }
}
