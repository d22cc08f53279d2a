/*
 * Holds the streets and satellite map style URLs, putting the Mapbox default style in place of any
 * that is null.
 */
package com.solvelia.android.library.info;

import android.support.annotation.Nullable;

import com.solvelia.android.library.MapStyleEnum;
import com.solvelia.android.library.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MapInfo {
    public static final String DEFAULT_STREETS_STYLE = "mapbox://styles/mapbox/streets-v9";
    public static final String DEFAULT_SATELLITE_STYLE = "mapbox://styles/mapbox/satellite-v9";
    private final String streetsURL;
    private final String satelliteURL;

    public MapInfo(@Nullable String streetsURL, @Nullable String satelliteURL) {

        this.streetsURL = defaultIfNull(streetsURL, DEFAULT_STREETS_STYLE);
        this.satelliteURL = defaultIfNull(satelliteURL, DEFAULT_SATELLITE_STYLE);

    }

    public MapInfo(JSONObject jsonObject) throws JSONException {
        // A key that JSONUtils reads as null falls back to its default style.
        this(JSONUtils.nullableGetString("streetsURL", jsonObject), JSONUtils.nullableGetString("satelliteURL", jsonObject));
    }

    private static String defaultIfNull(String string, String defaultString) {
        return string != null ? string : defaultString;
    }

    public String getStyleUrl(MapStyleEnum mapStyle) {
        // Any style other than STREETS, null included, gets the satellite URL.
        return mapStyle == MapStyleEnum.STREETS ? streetsURL : satelliteURL;
    }
}
