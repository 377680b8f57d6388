package com.tencent.zebra.cache.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Opens the cache database: one SQLite file per account, a table per row class. A meta table keeps
 * each table's row class and version; when either changes, the table is dropped and built again
 * from the class's DB_CREATOR (it is only a cache).
 */
public class DbCacheService {
    static final String META_TABLE = "db_cache_meta";
    private static DbCacheService sInstance;

    private final Context mContext;
    private final HashMap<Long, Database> mDatabases = new HashMap<>();
    private final HashMap<String, DbCacheManager> mManagers = new HashMap<>();

    private DbCacheService(Context context) {
        mContext = context;
    }

    /**
     * Keeps only the application context, so the singleton holds no activity.
     */
    public static synchronized DbCacheService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbCacheService(context.getApplicationContext());
        }
        return sInstance;
    }

    static String databaseName(long uin) {
        return "zebra_cache_" + uin + ".db";
    }

    /** The open manager of the account's table, or a new one once the old one is closed. */
    public synchronized DbCacheManager getCacheManager(Class<? extends DbCacheData> cls, long uin, String tableName) {
        // tableName goes into SQL unquoted, so it has to be a plain SQL identifier.
        String key = uin + "/" + tableName;
        DbCacheManager manager = mManagers.get(key);
        // A closed manager stays in the map until release removes it, so it is replaced here and
        // not returned.
        if (manager != null && !manager.isClosed()) {
            return manager;
        }
        DbCacheData.DbCreator<? extends DbCacheData> creator;
        try {
            // getField finds only public fields, so a missing or non-public DB_CREATOR ends in
            // IllegalArgumentException.
            creator = (DbCacheData.DbCreator<? extends DbCacheData>) cls.getField("DB_CREATOR").get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls + " has no DB_CREATOR", e);
        }
        Database database = mDatabases.get(uin);
        if (database == null) {
            database = new Database(mContext, databaseName(uin));
            mDatabases.put(uin, database);
        }
        // Counted before the table is prepared. Each manager made here is one user, and release
        // closes the file when the count reaches zero.
        database.users++;
        try {
            prepareTable(database.getWritableDatabase(), tableName, cls.getName(), creator);
        } catch (SQLiteException e) {
            DbCacheExceptionHandler.getInstance().handleException(database.getDatabaseName(), e);
        }
        manager = new DbCacheManager(this, database, uin, tableName, creator);
        mManagers.put(key, manager);
        return manager;
    }

    private static void prepareTable(SQLiteDatabase db, String table, String className,
            DbCacheData.DbCreator<?> creator) {
        Cursor c = db.query(META_TABLE, new String[] {"class", "version"}, "name = ?", new String[] {table},
                null, null, null);
        boolean current;
        try {
            // Current only when a meta row exists with the same class name and version. A renamed
            // class counts as a change.
            current = c.moveToFirst() && className.equals(c.getString(0)) && c.getInt(1) == creator.version();
        } finally {
            c.close();
        }
        if (current) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (DbCacheData.Structure column : creator.structure()) {
            sql.append(", ").append(column.columnName).append(' ').append(column.sqlType);
        }
        ContentValues meta = new ContentValues();
        meta.put("name", table);
        meta.put("class", className);
        meta.put("version", creator.version());
        // The drop, the create and the meta row commit together, so a failure leaves the old table
        // and its meta row as they were.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + table);
            db.execSQL(sql.append(')').toString());
            // name is the meta table's primary key and the row may already exist, so the old row
            // is replaced.
            db.insertWithOnConflict(META_TABLE, null, meta, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** A manager closed: its file is closed when no other table of the account is open. */
    synchronized void release(DbCacheManager manager) {
        String key = manager.uin + "/" + manager.tableName;
        if (mManagers.get(key) == manager) {
            mManagers.remove(key);
        }
        Database database = manager.database;
        // Removed from the map before closing, so the next getCacheManager opens a new helper
        // rather than the closed one.
        if (--database.users == 0) {
            mDatabases.remove(manager.uin);
            database.close();
        }
    }

    static final class Database extends SQLiteOpenHelper {
        int users;

        Database(Context context, String name) {
            // Version 1 covers only the meta table. Row tables are versioned in the meta table, so
            // onUpgrade has nothing to do.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + META_TABLE + " (name TEXT PRIMARY KEY, class TEXT, version INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
