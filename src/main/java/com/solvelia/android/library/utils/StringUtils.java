package com.solvelia.android.library.utils;

public class StringUtils {

    /**
     * First letter upper case, the rest lower case, e.g. "SETITEM" gives "Setitem", the form every
     * action class name takes.
     */
    public static String toCamelCase(String input) {
        // Empty input throws StringIndexOutOfBoundsException, and null throws
        // NullPointerException. Case follows the default locale.
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }
}
