/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.solvelia.mapdex;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE="com.solvelia.mapdex.permission.C2D_MESSAGE";
    }
}
