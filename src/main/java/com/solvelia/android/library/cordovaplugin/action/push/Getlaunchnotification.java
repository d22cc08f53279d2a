/*
 * Reads the activity's last launch intent and, when a report id can be found in it, answers the
 * Cordova call with a JSON object holding type "report" and that id. It then asks the activity to
 * clear its stored launch intent. With no intent, or no id found, the call completes OK without a
 * payload. A JSONException from parsing the notification payload or from building the reply
 * becomes an error result through ActionJsonException.
 */
package com.solvelia.android.library.cordovaplugin.action.push;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.CordovaActivity;
import com.solvelia.android.library.cordovaplugin.Action;
import com.solvelia.android.library.cordovaplugin.ActionCallBack;
import com.solvelia.android.library.services.SolveliaMessagingService;
import com.solvelia.android.library.utils.ActionJsonException;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class Getlaunchnotification implements Action {

    private static final String TAG = "Push.GetLaunch Action";

    @Override
    public void performAction(ActionCallBack callBack) {
        Intent intent = callBack.getActivity().getLastLaunchIntent();
        try {
            if (intent == null) {
                callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
            } else {

                String reportId = getReportId(intent);
                if (reportId == null) {
                    callBack.actionComplete(new PluginResult(PluginResult.Status.OK));
                } else {
                    JSONObject result = new JSONObject();
                    result.put("type", "report");
                    result.put("report_id", reportId);
                    // Clearing happens only when an id was found, so an intent that yields no
                    // report id stays stored on the activity.
                    callBack.getActivity().clearLaunchIntent();
                    callBack.actionComplete(new PluginResult(PluginResult.Status.OK, result));
                }
            }
        } catch (JSONException e) {
            callBack.actionComplete(ActionJsonException.send(TAG, e));
        }
    }

    @Nullable
    private String getReportId(Intent intent) throws JSONException {
        // The first branch handles a launch from a notification with a JSON payload in
        // "tms_data_extra". A payload whose type is not "report" falls through to null.
        if (intent.getIntExtra(CordovaActivity.INTENT_LAUNCH_CAUSE_KEY, CordovaActivity.LAUNCH_CAUSE_UNKNOWN) == CordovaActivity.LAUNCH_FROM_NOTIFICATION &&
                intent.hasExtra(SolveliaMessagingService.DATA_EXTRA_KEY)) {
            String dataString = intent.getStringExtra(SolveliaMessagingService.DATA_EXTRA_KEY);
            JSONObject data = JSONObjectInstrumentation.init(dataString);
            // The match ignores case, so "Report" also counts. getString throws JSONException when
            // "type" or "report_id" is absent, and performAction turns that into an error result
            // instead of an empty OK.
            if (data.getString("type").equalsIgnoreCase("report")) {
                return data.getString("report_id");
            }
        } else if ("android.intent.action.VIEW".equals(intent.getAction())) {
            // This branch is tried only when the notification branch does not apply. For a VIEW
            // intent the id is the last path segment of its data URI, e.g. a URI ending in
            // /reports/42 gives "42".
            return intent.getData().getLastPathSegment();
        } else if (intent.hasExtra("type") &&
                intent.getStringExtra("type").equalsIgnoreCase("report") &&
                intent.hasExtra("report_id")) {
            // For plain extras, "type" must equal "report" ignoring case and "report_id" must be
            // present; any other "type" value falls through to null.
            return intent.getStringExtra("report_id");
        }
        return null;
    }



    @Override
    public boolean keepCallBack() {
        return false;
    }
}
