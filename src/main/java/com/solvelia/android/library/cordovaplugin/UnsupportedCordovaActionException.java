package com.solvelia.android.library.cordovaplugin;

/**
 * Exception if the user tries to access a service or utility that does not exist.
 *
 */
public class UnsupportedCordovaActionException extends Exception {

    /**
     * Constructor
     * @param description String
     */
    public UnsupportedCordovaActionException(String description) {
        // Thrown by the legacy path; execute() catches it, logs it, and returns false.
        super(description);
    }
}
