/*
 * Holds one report's id, coordinates, cache key, pin, channel id and appearance in an immutable
 * value. It is built either from separate values or from one JSON object of a report-list
 * response.
 */
package com.solvelia.android.library.net.requestdata;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBasicData {
    private final int id;
    private final double latitude;
    private final double longitude;
    private final String cacheKey;
    private final String pin;
    private final int channelId;
    private final ReportAppearance reportAppearance;

    public ReportBasicData(JSONObject reportObj) throws JSONException {
        // Every key is required, and a missing or mistyped one throws JSONException. The
        // appearance is uppercased with Locale.US to match the constant names, so "loud" becomes
        // LOUD. An unknown value makes valueOf throw IllegalArgumentException, which is not a
        // JSONException.
        this(reportObj.getInt("id"),
                reportObj.getDouble("latitude"),
                reportObj.getDouble("longitude"),
                reportObj.getString("cache_key"),
                reportObj.getString("pin"),
                reportObj.getInt("channel_id"),
                ReportAppearance.valueOf(reportObj.getString("appearance").toUpperCase(Locale.US)));
    }

    public ReportBasicData(int id, double latitude, double longitude, String cacheKey, String pin, int channelId, ReportAppearance reportAppearance) throws JSONException {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.cacheKey = cacheKey;
        this.pin = pin;
        this.channelId = channelId;
        this.reportAppearance = reportAppearance;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getPin() {
        return pin;
    }

    public int getChannelId() {
        return channelId;
    }

    public ReportAppearance getReportAppearance() {
        return reportAppearance;
    }
}
