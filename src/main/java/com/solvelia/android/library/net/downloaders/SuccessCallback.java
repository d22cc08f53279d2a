/*
 * Callback receiving the data of a successful download step.
 */
package com.solvelia.android.library.net.downloaders;

public interface SuccessCallback<D> {
    void onSuccess(D data);
}
