/*
 * Category labels put on a SolveLiaError through Builder.addTags, which keeps them in a Set.
 */
package com.solvelia.android.library.utils;

public enum ErrorTags {
    Annotations,
    Reports,
    Picasso,
    Event,
    Action,
    CordovaPlugin,
    Location,
    Login,
    MainMap,
    JSON,
    Marker,
    Reflection,
    View,
    AreaManagement,
    Download,
    Offline
}
