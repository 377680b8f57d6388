package com.tencent.zebra.cache.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of an account's cache database (see DbCacheService). Writes come from the network
 * worker and reads from the UI thread, so each operation holds the manager's lock.
 */
public class DbCacheManager {
    /** saveData mode: the rows take the place of all those already there (mode 1 appends them). */
    private static final int MODE_REPLACE = 2;

    public interface OnCloseListener {
        void onClosed(DbCacheManager cacheManager);
    }

    final long uin;
    final String tableName;
    final DbCacheService.Database database;
    private final DbCacheService mService;
    private final DbCacheData.DbCreator<? extends DbCacheData> mCreator;
    private final ArrayList<OnCloseListener> mCloseListeners = new ArrayList<>();
    private boolean mClosed;

    DbCacheManager(DbCacheService service, DbCacheService.Database database, long uin, String tableName,
            DbCacheData.DbCreator<? extends DbCacheData> creator) {
        this.mService = service;
        this.database = database;
        this.uin = uin;
        this.tableName = tableName;
        this.mCreator = creator;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public synchronized void addCloseListener(OnCloseListener listener) {
        mCloseListeners.add(listener);
    }

    /** Saves the rows in one transaction: mode 2 replaces the table's rows, mode 1 appends. */
    public synchronized void saveData(List<? extends DbCacheData> rows, int mode) {
        // A closed manager drops writes without a word. DbCacheService.getCacheManager hands out a
        // new one.
        if (mClosed) {
            return;
        }
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.beginTransaction();
            try {
                // The delete and the inserts share one transaction, so a failed insert keeps the
                // old rows rather than leaving an empty table.
                if (mode == MODE_REPLACE) {
                    db.delete(tableName, null, null);
                }
                if (rows != null) {
                    for (DbCacheData row : rows) {
                        // Null rows are skipped. A null or empty list in replace mode just clears
                        // the table.
                        if (row != null) {
                            ContentValues values = new ContentValues();
                            row.writeTo(values);
                            // A bad row throws SQLiteException, so setTransactionSuccessful is
                            // never reached and the whole batch rolls back.
                            db.insertOrThrow(tableName, null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            DbCacheExceptionHandler.getInstance().handleException(database.getDatabaseName(), e);
        }
    }

    /** Every row, in the creator's sortOrder (insertion order when it has none); empty on error. */
    public synchronized List<? extends DbCacheData> queryData() {
        ArrayList<DbCacheData> rows = new ArrayList<>();
        if (mClosed) {
            return rows;
        }
        String order = mCreator.sortOrder();
        try (Cursor cursor = database.getReadableDatabase().query(tableName, null, null, null, null, null,
                order != null ? order : "_id")) {
            while (cursor.moveToNext()) {
                rows.add(mCreator.createFromCursor(cursor));
            }
        } catch (SQLiteException e) {
            DbCacheExceptionHandler.getInstance().handleException(database.getDatabaseName(), e);
            // Rows read before the failure are dropped, so a caller gets all rows or none.
            rows.clear();
        }
        return rows;
    }

    /** Closes the table (the file once no other table of the account is open), then tells the listeners. */
    public void close() {
        ArrayList<OnCloseListener> listeners;
        // getCacheManager holds the service lock while it takes this one, and release takes the
        // service lock. Calling release outside this block keeps the two locks from deadlocking.
        synchronized (this) {
            if (mClosed) {
                return;
            }
            // Set before release, so a second close returns early and the account's user count
            // drops only once.
            mClosed = true;
            listeners = new ArrayList<>(mCloseListeners);
        }
        mService.release(this);
        for (OnCloseListener listener : listeners) {
            listener.onClosed(this);
        }
    }
}
