/*
 * Holds immutable app configuration: brand, app id, server list, shape info and map info. A
 * process-wide current instance is kept in a static field and persisted as JSON through
 * TMDataProvider. Only brand, appId and servers are persisted. An instance restored from cache
 * therefore gets empty shape lists and the default map styles.
 */
package com.solvelia.android.library.info;

import android.content.Context;
import android.support.annotation.Nullable;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.cache.TMDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private static final String KEY = "appInfo.current";
    private static final String BRAND = "brand";
    private static final String APP_ID = "appId";
    private static final String SERVERS = "servers";

    /**
     * Filled lazily from the cache or by setCurrentAppInfo; it stays null while loading fails.
     */
    private static AppInfo currentAppInfo;

    private final String brand;
    private final String appId;
    private final List<String> servers;
    private final ShapeInfo shapeInfo;
    private final MapInfo mapInfo;

    public AppInfo(String brand, String appId, List<String> servers, ShapeInfo shapeInfo, MapInfo mapInfo) {
        this.brand = brand;
        this.appId = appId;
        // The list is wrapped as an unmodifiable view, so callers cannot change it through
        // getServers.
        this.servers = Collections.unmodifiableList(servers);
        this.shapeInfo = shapeInfo;
        this.mapInfo = mapInfo;
    }

    private AppInfo(JSONObject jsonObject) throws JSONException {
        // Shape and map info are not stored. ShapeInfo with all nulls gives empty lists, so every
        // ShapeInfoChecker query returns false for a restored instance.
        this(jsonObject.getString(BRAND), jsonObject.getString(APP_ID), parseServers(jsonObject.getJSONArray(SERVERS)), new ShapeInfo(null, null, null, null), new MapInfo(null, null));
    }

    private static List<String> parseServers(JSONArray jsonArray) throws JSONException {
        List<String> servers = new ArrayList<>(jsonArray.length());
        // Keeps the stored server order.
        for (int i = 0; i < jsonArray.length(); i++) {
            servers.add(jsonArray.getString(i));
        }
        return servers;
    }

    @Nullable
    public static AppInfo getCurrentAppInfo(Context context) {
        // The cache is read only while no instance is held; a failed load is not remembered, so
        // the next call tries again.
        if (currentAppInfo == null) {
            try {
                String cacheString = TMDataProvider.getCacheItem(context, KEY);
                JSONObject jsonObject = JSONObjectInstrumentation.init(cacheString);
                currentAppInfo = new AppInfo(jsonObject);
            } catch (JSONException | NullPointerException e) {
                return null;
            }
        }
        return currentAppInfo;
    }

    public static void setCurrentAppInfo(AppInfo appInfo, Context context) {
        currentAppInfo = appInfo;
        JSONObject jsonObject = appInfo.toJsonObject();
        // The stored JSON holds only brand, appId and servers, which the JSON constructor reads
        // back.
        TMDataProvider.setCacheItem(context, KEY, !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject));
    }

    public List<String> getServers() {
        return servers;
    }

    public String getAppId() {
        return appId;
    }

    public String getBrand() {
        return brand;
    }

    public ShapeInfo getShapeInfo() {
        return shapeInfo;
    }

    /**
     * The keys match those read by the JSONObject constructor.
     */
    private JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(BRAND, brand);
            jsonObject.put(APP_ID, appId);
            jsonObject.put(SERVERS, new JSONArray(servers));
        } catch (JSONException e) {
            // should never happen
        }
        return jsonObject;
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }
}
