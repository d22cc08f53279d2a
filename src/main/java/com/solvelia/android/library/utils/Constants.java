/*
 * Holds shared constants; Pins gives a pin's size in dp and the icon cache's byte budget.
 */
package com.solvelia.android.library.utils;

public class Constants {

    public final static class Pins {

        public final static float WIDTH_DP = 37.333332f;
        public final static float HEIGHT_DP = 40.000000f;

        public final static int ICON_CACHE_SIZE = 5 * 1024 * 1024; // 5mb space available for icon cache
    }
}
