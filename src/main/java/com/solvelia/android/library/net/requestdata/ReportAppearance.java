/*
 * Lists report appearance levels whose string form is the lowercase constant name, such as "loud".
 */
package com.solvelia.android.library.net.requestdata;

import java.util.Locale;

public enum ReportAppearance {
    NORMAL,
    LOUD,
    ATTENTION,
    INVISIBLE,
    GONE,
    ;

    @Override
    public String toString() {
        return super.toString().toLowerCase(Locale.US);
    }
}
