/*
 * Remembers, per tile and channel, when its reports last finished downloading, and persists that
 * map as a JSON array in the TMDataProvider cache. One process-wide instance is loaded lazily by
 * getCurrentTileDownloadInfo, and putDate on that instance writes the whole map back after every
 * change, while other instances stay in memory only. Each stored element is an object whose key
 * field holds the Gson form of Key and whose date field holds an ISO date string.
 */
package com.solvelia.android.library.net;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.solvelia.android.library.cache.TMDataProvider;
import com.solvelia.android.library.net.tile.Tile;
import com.solvelia.android.library.utils.DateUtils;
import com.solvelia.android.library.utils.SolveLiaError;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileDownloadInfo {
    private final static String DATABASE_KEY = "currentTileDownloadInfo.current";
    private static final String TAG = "TileDownloadInfo";

    private static final String KEY  = "key";
    private static final String DATE = "date";

    private static Gson gson = new Gson();
    private static TileDownloadInfo currentTileDownloadInfo;

    private Map<Key, Date> tilesLastUpdated;

    private TileDownloadInfo() {
        tilesLastUpdated = new HashMap<>();
    }

    /**
     * Rebuilds the map from the array that save writes; a malformed element, key or date aborts
     * with an exception, so the caller never gets a partial map.
     */
    private TileDownloadInfo(JSONArray json) throws JSONException, ParseException {
        tilesLastUpdated = new HashMap<>();

        for (int i = 0; i < json.length(); i++) {
            JSONObject pair = json.getJSONObject(i);
            JSONObject keyObj = pair.getJSONObject(KEY);
            Key key = Key.fromJson(JSONObjectInstrumentation.toString(keyObj));
            Date date = DateUtils.getDateFromIsoString(pair.getString(DATE));
            tilesLastUpdated.put(key, date);
        }

    }

    public Date putDate(Tile tile, int channelId, Date date, Context context) {
        Date prev;

        // Returns the previous date for the same channel and tile, or null if none was recorded.
        prev = tilesLastUpdated.put(new Key(channelId, tile), date);

        // Only the shared instance is persisted, because save always serializes
        // currentTileDownloadInfo rather than this.
        if (this == currentTileDownloadInfo) save(context);

        return prev;
    }

    /**
     * Gets the date that the report for the given {@code tile} and {@code channelId} last finished downloading.
     * This date is used to indicate which reports have been updated since it.
     *
     * @param tile      the tile
     * @param channelId the channel id
     * @return the date the tile was last updated, or null if unknown
     */
    @Nullable
    public Date getDate(Tile tile, int channelId) {
        return tilesLastUpdated.get(new Key(channelId, tile));
    }

    public static TileDownloadInfo getCurrentTileDownloadInfo(Context context) {
        String json;

        // Assigned only here and only while null, so the cache is parsed at most once per process
        // and later calls reuse the instance.
        if (currentTileDownloadInfo == null) {
            json = TMDataProvider.getCacheItem(context, DATABASE_KEY);
            if (json == null) {
                currentTileDownloadInfo = new TileDownloadInfo();
            } else {
                try {
                    currentTileDownloadInfo = new TileDownloadInfo(JSONArrayInstrumentation.init(json));
                } catch (JSONException | ParseException | JsonSyntaxException e) {
                    currentTileDownloadInfo = new TileDownloadInfo();
                    save(context);
                    new SolveLiaError.Builder(TAG, "Error parsing tile download info from DB", e).build().send();
                }
            }
        }

        return currentTileDownloadInfo;
    }

    /**
     * Removes only the persisted copy; an instance already returned by getCurrentTileDownloadInfo
     * keeps its entries in memory.
     */
    public static void deleteCurrent(Context context) {
        TMDataProvider.removeCacheItem(context, DATABASE_KEY);
    }

    private static void save(Context context) {
        JSONArray json = currentTileDownloadInfo.toJSON();
        TMDataProvider.setCacheItem(context, DATABASE_KEY, JSONArrayInstrumentation.toString(json));
    }

    /**
     * Emits one object with key and date fields per map entry, in HashMap iteration order,
     * matching what the JSONArray constructor reads back.
     */
    public JSONArray toJSON() {
        try {
            JSONArray json = new JSONArray();

            for (Map.Entry<Key, Date> entry : tilesLastUpdated.entrySet()) {
                JSONObject pair = new JSONObject();
                pair.put(KEY, JSONObjectInstrumentation.init(entry.getKey().toJson()));
                pair.put(DATE, DateUtils.dateToIsoString(entry.getValue()));
                json.put(pair);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException becomes an AssertionError, so a serialization failure crashes
            // instead of saving a partial array.
            throw new AssertionError();
        }

    }

    /**
     * Map key pairing a channel id with a tile; Gson serializes its two fields by name, so
     * renaming them changes the stored JSON and older saved keys would no longer match.
     */
    private static class Key {
        private final int channelId;
        private final Tile tile;

        public Key(int channelId, Tile tile) {
            this.channelId = channelId;
            this.tile = tile;
        }

        private String toJson() {
            return gson instanceof Gson ? GsonInstrumentation.toJson(gson, this) : gson.toJson(this);
        }

        public static Key fromJson(String json) throws JsonSyntaxException {
            return gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, Key.class) : gson.fromJson(json, Key.class);
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Key) {
                Key otherKey = (Key) other;
                // Relies on Tile.equals; a key read back from JSON holds a new Tile instance, so
                // saved dates are found only if Tile compares by value.
                return otherKey.channelId == channelId && otherKey.tile.equals(tile);
            } else {
                return false;
            }
        }

        // Consistent with equals so that keys can be looked up in the map
        @Override
        public int hashCode() {
            // Every key of one channel shares a hash, e.g. channelId 5 hashes to 5 for all its
            // tiles, so lookups within a channel are resolved by equals.
            return channelId;
        }
    }
}
