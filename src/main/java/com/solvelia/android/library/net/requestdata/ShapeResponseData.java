/*
 * Holds one shape in an immutable value: its id, its geometry as the text of the "geom" key, and
 * two optional colours.
 */
package com.solvelia.android.library.net.requestdata;

import android.support.annotation.Nullable;

import com.solvelia.android.library.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShapeResponseData {
    private final int id;
    private final String wkt;
    @Nullable private final String normalColor;
    @Nullable private final String highlightColor;

    public ShapeResponseData(int id, String wkt, @Nullable String normalColor, @Nullable String highlightColor) {
        this.id = id;
        this.wkt = wkt;
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
    }

    public ShapeResponseData(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getInt("id"),
                jsonObject.getString("geom"),
                JSONUtils.nullableGetString("normal_color", jsonObject),
                JSONUtils.nullableGetString("highlight_color", jsonObject)
                );
    }

    public int getId() {
        return id;
    }

    public String getWkt() {
        return wkt;
    }

    @Nullable
    public String getNormalColor() {
        return normalColor;
    }

    @Nullable
    public String getHighlightColor() {
        return highlightColor;
    }
}
