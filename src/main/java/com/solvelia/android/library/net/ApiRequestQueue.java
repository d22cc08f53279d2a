/*
 * Hands out one Volley RequestQueue per process, created on first use with double-checked locking;
 * volatile makes the finished queue visible to other threads, and later contexts are ignored.
 */
package com.solvelia.android.library.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ApiRequestQueue {
    private static volatile RequestQueue sQueue;
    private final static Object sInstanceLock = new Object();

    public static RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            synchronized (sInstanceLock) {
                if (sQueue == null) {
                    sQueue = Volley.newRequestQueue(context);
                }
            }
        }
        return sQueue;
    }

    private ApiRequestQueue() { }
}
