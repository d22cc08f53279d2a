package com.solvelia.android.library.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.solvelia.android.library.utils.SolveLiaError;

public class TMDataProvider extends ContentProvider {
    private static final String TAG = "TMDataProvider";
    /**
     * Table and column names here must equal the ones TMSQLiteHelper uses to create the table.
     */
    public static final String CACHE = "cache";
    public static final String CACHE_KEY = "key";
    public static final String CACHE_VALUE = "value";
    private TMSQLiteHelper mOpenHelper;
    private static final int CACHE_TABLE_PATH = 1;
    private static UriMatcher sMatcher = null;

    public static String getAuthority(Context context) {
        return context.getPackageName();
    }

    /**
     * Built once from the package name of the first context passed in; synchronized so concurrent
     * first calls don't each build a matcher.
     */
    private static synchronized UriMatcher getUriMatcher(Context context) {
        if (sMatcher == null) {
            sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sMatcher.addURI(getAuthority(context), CACHE + "/", CACHE_TABLE_PATH);
        }
        return sMatcher;
    }

    public static final Uri getCacheTableUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + CACHE + "/");
    }


    @Override
    public boolean onCreate() {
        // Only creates the helper; the database file is opened lazily on the first readable or
        // writable request.
        mOpenHelper = new TMSQLiteHelper(getContext(), TMSQLiteHelper.database_NAME, null, TMSQLiteHelper.database_VERSION);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.e(TAG, "Query: " + uri.toString());
        int uriType = getUriMatcher(getContext()).match(uri);
        SQLiteDatabase db;
        switch (uriType) {
            case CACHE_TABLE_PATH:
                db = mOpenHelper.getReadableDatabase();
                // A non-null db is always an SQLiteDatabase, so the query goes through
                // SQLiteInstrumentation.query with the same arguments.
                return !(db instanceof SQLiteDatabase)
                        ? db.query(CACHE, projection, selection, selectionArgs, null, null, sortOrder, null)
                        : SQLiteInstrumentation.query(db, CACHE, projection, selection, selectionArgs, null, null, sortOrder, null);
            default:
                throw new IllegalArgumentException("Unrecognised URI");
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        int uriType = getUriMatcher(getContext()).match(uri);
        switch (uriType) {
            case CACHE_TABLE_PATH:
                return "android.cursor.dir/";
            default:
                throw new IllegalArgumentException("Unrecognised URI");
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        int uriType = getUriMatcher(getContext()).match(uri);
        SQLiteDatabase db;
        long id;
        switch (uriType) {
            case CACHE_TABLE_PATH:
                // Both columns are required, so a null-free insert with a missing key or value
                // fails before the database is opened.
                if (!contentValues.containsKey(CACHE_KEY)) {
                    throw new IllegalArgumentException("Missing Key");
                }
                if (!contentValues.containsKey(CACHE_VALUE)) {
                    throw new IllegalArgumentException("Missing Value");
                }
                db = mOpenHelper.getWritableDatabase();
                id = !(db instanceof SQLiteDatabase)
                        ? db.insert(CACHE, null, contentValues)
                        : SQLiteInstrumentation.insert(db, CACHE, null, contentValues);
                // SQLiteDatabase.insert returns -1 on failure, which becomes null; otherwise the
                // new row id, for example 7, is appended as the last path segment.
                return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
            default:
                throw new IllegalArgumentException("Unrecognised URI");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = getUriMatcher(getContext()).match(uri);
        SQLiteDatabase db;
        switch (uriType) {
            case CACHE_TABLE_PATH:
                db = mOpenHelper.getWritableDatabase();
                return !(db instanceof SQLiteDatabase)
                        ? db.delete(CACHE, selection, selectionArgs)
                        : SQLiteInstrumentation.delete(db, CACHE, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unrecognised URI");
        }

    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Every update is rejected; setCacheItem replaces values by delete then insert instead.
        throw new IllegalArgumentException("Update not supported yet");
    }

    /**
     * Returns null when the key is absent, the cursor is null or empty, or any exception occurs;
     * exceptions are reported through SolveLiaError rather than thrown.
     */
    public static String getCacheItem(Context ctx, String key) {
        try {
            Uri path = getCacheTableUri(ctx);
            Cursor cursor = null;
            try {
                cursor = ctx.getContentResolver().query(path,
                        new String[]{CACHE_VALUE},
                        CACHE_KEY + "= ?",
                        new String[]{key}, null);
                // check cursor
                if (cursor != null && cursor.getCount() > 0) {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    // Column 0 is the value, since the projection asks only for CACHE_VALUE.
                    return cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    // Closed in finally so the cursor is released on the early returns too.
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            new SolveLiaError.Builder(TAG, "Error trying in TMDataProvider.getCacheItem(" + key + ")", ex)
                    .build()
                    .send();
        }
        return null;
    }

    public synchronized static boolean removeCacheItem(Context ctx, String key) {
        return ctx.getContentResolver().delete(getCacheTableUri(ctx), CACHE_KEY + " = ?", new String[]{key}) >= 0;
    }

    public synchronized static boolean clearCache(Context ctx) {
        ctx.getContentResolver().delete(getCacheTableUri(ctx), null, null);
        return true;
    }

    /**
     * The existing row is removed first because the key column has a UNIQUE constraint, so a
     * second insert of the same key would fail and return null. The class-level lock keeps set,
     * remove and clear from interleaving within this process.
     */
    public synchronized static boolean setCacheItem(Context ctx, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(CACHE_KEY, key);
        cv.put(CACHE_VALUE, value);
        removeCacheItem(ctx, key);
        Uri result = ctx.getContentResolver().insert(getCacheTableUri(ctx), cv);
        return result != null;
    }
}
