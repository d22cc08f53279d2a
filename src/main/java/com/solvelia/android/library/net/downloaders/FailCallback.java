/*
 * Callback receiving the error of a failed download step.
 */
package com.solvelia.android.library.net.downloaders;

public interface FailCallback<E> {
    void onFail(E error);
}
