package com.solvelia.android.library;

import android.content.Context;

import com.solvelia.android.library.info.AppInfo;
import com.solvelia.android.library.info.MapInfo;

public enum MapStyleEnum {
    STREETS,
    SATELLITE;

    /**
     * Get correct enum for string value.
     * Use to ensure valid enums only parse.
     *
     * @param stringValue string value to parse
     * @return correct enum, or throws exception with no match.
     */
    public static MapStyleEnum enumFromString(String stringValue) {

        for (MapStyleEnum mapStyle : values()) {
            if (mapStyle.name().equalsIgnoreCase(stringValue)) {
                return mapStyle;
            }
        }

        throw new IllegalArgumentException("No valid MapStyleEnum value found for string: " + stringValue);
    }

    /**
     * Uses the app's style URL for this value when app info exists, and otherwise the built-in
     * streets style; the app's value may be null.
     */
    public String getUrl(Context context) {
        String url = MapInfo.DEFAULT_STREETS_STYLE;
        AppInfo info = AppInfo.getCurrentAppInfo(context);
        if (info != null) {
            url = info.getMapInfo().getStyleUrl(this);
        }

        return url;
    }
}
