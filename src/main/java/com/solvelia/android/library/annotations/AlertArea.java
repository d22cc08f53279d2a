package com.solvelia.android.library.annotations;

import com.solvelia.android.library.CordovaActivity;

import org.json.JSONObject;

public class AlertArea {
    public static void update(CordovaActivity activity, JSONObject json) {
    }
}
