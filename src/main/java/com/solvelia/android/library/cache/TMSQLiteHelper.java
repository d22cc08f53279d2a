/*
 * Creates and upgrades the SQLite database named solvelia, which holds one cache table of an
 * auto-increment id, a unique text key and a text value, and also offers synchronized get, set,
 * delete and clear operations directly on it. Each operation opens the database, runs one
 * statement and closes it again, so calls don't share an open connection. The same table is what
 * TMDataProvider exposes through content URIs.
 */
package com.solvelia.android.library.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class TMSQLiteHelper extends SQLiteOpenHelper {
    public TMSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static final int database_VERSION = 1;
    public static final String database_NAME = "solvelia";

    // cache table
    public static final String cache_KEY = "key";
    public static final String cache_VALUE = "value";
    public static final String cache_ID = "id";
    public static final String table_CACHE = "cache";
    public static final String[] cacheCOLUMNS = {cache_ID, cache_KEY, cache_VALUE};

    // tag info
    private static final String TAG = "SOLVELIA TMCache";

    /**
     * Failures are only logged, so a failed create leaves the database without the cache table and
     * later queries on it fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The UNIQUE constraint on key is what makes callers delete before inserting a key
            // that already exists.
            String CREATE_CACHE_TABLE = "CREATE TABLE "
                    + table_CACHE + " ("

                    + cache_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " " + cache_KEY + " TEXT, "
                    + cache_VALUE + " TEXT, "
                    + " CONSTRAINT key_unique UNIQUE (" + cache_KEY + ")"
                    + ")";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(CREATE_CACHE_TABLE);
            } else {
                SQLiteInstrumentation.execSQL(db, CREATE_CACHE_TABLE);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error creating db: " + ex.getMessage());
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps one version at a time; for example with old version 0 and new version 1, case 0
        // drops and recreates the table and raises oldVersion to 1, which ends the loop.
        while (oldVersion < newVersion) {
            switch (oldVersion) {
                case 0:
                    // version 0 databases get the cache table recreated
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL("DROP TABLE IF EXISTS " + table_CACHE);
                    } else {
                        SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + table_CACHE);
                    }
                    onCreate(db);
                    oldVersion++;
                    break;

                case 1:
                    // Jumps straight to the target, since no schema change follows version 1.
                    oldVersion = newVersion;
                    break;

                default:
                    break;
            }
        }
    }

// ============================= OPERATIONS FOR Cache ====================================

    public synchronized boolean setItem(String key, String value) {
        // Deleting first avoids the UNIQUE key conflict; deleteItem opens and closes its own
        // connection before this one is opened.
        deleteItem(key);
        long result;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(cache_KEY, key);
        values.put(cache_VALUE, value);
        result = !(db instanceof SQLiteDatabase)
                ? db.insert(table_CACHE, null, values)
                : SQLiteInstrumentation.insert(db, table_CACHE, null, values);
        db.close();
        // insert returns the new row id or -1 on failure, and AUTOINCREMENT ids start at 1, so any
        // success gives true.
        return result > 0;
    }

    public synchronized String getItem(String key) {
        String selection = cache_KEY + " = ?";
        String[] selectionArgs = {key};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String result = null;
        cursor = !(db instanceof SQLiteDatabase)
                ? db.query(table_CACHE, cacheCOLUMNS, selection, selectionArgs, null, null, null)
                : SQLiteInstrumentation.query(db, table_CACHE, cacheCOLUMNS, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Looks the value column up by name because the projection also returns id and
                // key.
                result = cursor.getString(cursor.getColumnIndex(cache_VALUE));
            }
            cursor.close();
        }
        db.close();
        return result;
    }

    public synchronized boolean deleteItem(String key) {
        String selection = cache_KEY + " = ?";
        String[] selectionArgs = {key};
        SQLiteDatabase db = this.getWritableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            db.delete(table_CACHE, selection, selectionArgs);
        } else {
            SQLiteInstrumentation.delete(db, table_CACHE, selection, selectionArgs);
        }
        db.close();
        // Returns true whether or not any row matched the key.
        return true;
    }

    public synchronized boolean clearCache() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all rows are deleted and the count of
        // removed rows is returned.
        int result = !(db instanceof SQLiteDatabase)
                ? db.delete(table_CACHE, "1", null)
                : SQLiteInstrumentation.delete(db, table_CACHE, "1", null);
        db.close();
        return result >= 0;
    }
}
