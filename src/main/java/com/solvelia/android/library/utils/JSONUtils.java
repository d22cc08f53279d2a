/*
 * Reads an optional string field from a JSONObject, giving null when the key is absent.
 */
package com.solvelia.android.library.utils;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    @Nullable
    public static String nullableGetString(String name, JSONObject jsonObject) throws JSONException {
        // has() is checked first because getString throws on a missing key.
        if (!jsonObject.has(name)) {
            return null;
        } else {
            return jsonObject.getString(name);
        }
    }
}
