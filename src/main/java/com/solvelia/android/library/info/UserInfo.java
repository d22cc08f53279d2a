/*
 * Holds the logged-in user's auth token and client id. A static current instance is persisted as
 * JSON through TMDataProvider. A user counts as logged in when that instance is held or can be
 * loaded from the cache, and deleting clears both the cache and the static field.
 */
package com.solvelia.android.library.info;

import android.content.Context;
import android.support.annotation.Nullable;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.cache.TMDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final String KEY = "userInfo.current";
    private static final String AUTH_TOKEN = "authToken";
    private static final String CLIENT_ID = "clientId";
    /**
     * Filled lazily from the cache or by setCurrentUserInfo, and cleared by deleteCurrentUserInfo.
     */
    private static UserInfo currentUserInfo;

    private final String authToken;
    private final String clientID;

    public UserInfo(String authToken, String clientID) {
        this.authToken = authToken;
        this.clientID = clientID;
    }

    private UserInfo(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getString(AUTH_TOKEN), jsonObject.getString(CLIENT_ID));
    }

    @Nullable
    public static UserInfo getCurrentUserInfo(Context context) {
        // The cache is read only while no instance is held. A missing entry, bad JSON or a missing
        // field returns null, and the next call retries.
        if (currentUserInfo == null) {
            try {
                String cacheString = TMDataProvider.getCacheItem(context, KEY);
                JSONObject jsonObject = JSONObjectInstrumentation.init(cacheString);
                currentUserInfo = new UserInfo(jsonObject);
            } catch (JSONException | NullPointerException e) {
                return null;
            }
        }
        return currentUserInfo;
    }

    public static void deleteCurrentUserInfo(Context context) {
        // Both steps are needed: with the cache entry left in place, the next getCurrentUserInfo
        // would load the user again.
        TMDataProvider.removeCacheItem(context, KEY);
        currentUserInfo = null;
    }

    public static void setCurrentUserInfo(UserInfo userInfo, Context context) {
        currentUserInfo = userInfo;
        JSONObject jsonObject = userInfo.toJsonObject();
        TMDataProvider.setCacheItem(context, KEY, !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString(jsonObject));
    }

    /**
     * This may read and parse the cache when no user is held in memory.
     */
    public static boolean isLoggedIn(Context context) {
        return getCurrentUserInfo(context) != null;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getClientID() {
        return clientID;
    }

    /**
     * The keys match those read by the JSONObject constructor.
     */
    private JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(AUTH_TOKEN, authToken);
            jsonObject.put(CLIENT_ID, clientID);
        } catch (JSONException e) {
            // should not happen
        }
        return jsonObject;
    }
}
