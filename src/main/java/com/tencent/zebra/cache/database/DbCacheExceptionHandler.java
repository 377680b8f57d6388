package com.tencent.zebra.cache.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;

import com.obdevio.util.QZLog;

/**
 * Handles the failures of the cache database: each is logged, and a corrupt or full database file
 * is deleted, so that the cache is rebuilt from the server once it is opened again.
 */
public class DbCacheExceptionHandler {
    private static final String TAG = "DbCacheExceptionHandler";
    private static final DbCacheExceptionHandler sInstance = new DbCacheExceptionHandler();

    private Context mContext;

    public static DbCacheExceptionHandler getInstance() {
        return sInstance;
    }

    public void attachContext(Context context) {
        mContext = context;
    }

    void handleException(String databaseName, SQLiteException e) {
        QZLog.w(TAG, "cache database " + databaseName + " failed", e);
        // Without an attached context nothing is deleted. Other SQLite failures are only logged.
        if (mContext != null && (e instanceof SQLiteDatabaseCorruptException || e instanceof SQLiteFullException)) {
            // Deletes the whole file, so every table of that account is lost, not just the one
            // that failed.
            mContext.deleteDatabase(databaseName);
        }
    }
}
