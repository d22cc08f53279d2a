/*
 * Holds four lists of shape type names: display, highlight, snap and support. Each is parsed from
 * a comma-separated string and upper-cased. ShapeInfoChecker reads these lists through the
 * getters.
 */
package com.solvelia.android.library.info;

import android.support.annotation.Nullable;

import com.solvelia.android.library.utils.JSONUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShapeInfo {
    /**
     * When this is the first entry of a list, ShapeInfoChecker treats the list as allowing every
     * type.
     */
    public static final String ALL = "ALL";
    private final List<String> display;
    private final List<String>  highlight;
    private final List<String>  snap;
    private final List<String> support;

    public ShapeInfo(@Nullable String display, @Nullable String highlight, @Nullable String snap, @Nullable String support) {
        this.display = splitOrEmptyList(display);
        this.highlight = splitOrEmptyList(highlight);
        this.support = splitOrEmptyList(support);
        this.snap = splitOrEmptyList(snap);
    }

    private List<String> splitOrEmptyList(String input) {
        // Items are not trimmed, so "line, Point" gives ["LINE", " POINT"] with a leading space;
        // null or "" gives an immutable empty list.
        return input == null || input.equals("") ? Collections.<String>emptyList() : Arrays.asList(input.toUpperCase().split(","));
    }

    public static ShapeInfo newShapeInfo(JSONObject input) throws JSONException {
        return new ShapeInfo(
                JSONUtils.nullableGetString("display", input),
                JSONUtils.nullableGetString("highlight", input),
                JSONUtils.nullableGetString("snap", input),
                JSONUtils.nullableGetString("support", input));
    }

    public List<String> getDisplay() {
        return display;
    }

    public List<String> getHighlight() {
        return highlight;
    }

    public List<String> getSnap() {
        return snap;
    }

    public List<String> getSupport() {
        return support;
    }
}
