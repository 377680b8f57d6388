package com.tencent.zebra.cache.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the cache database. Each row class has a public static final DbCreator named
 * DB_CREATOR, which DbCacheService reads to build the class's table.
 */
public abstract class DbCacheData {

    /** Puts this row's column values, named as in DB_CREATOR.structure(). */
    public abstract void writeTo(ContentValues values);

    /**
     * A row class's table: its columns, the ORDER BY of queries (null: insertion order), its
     * version (a new version rebuilds the table) and the row read back from a cursor.
     */
    public interface DbCreator<T extends DbCacheData> {
        /**
         * The names and types go into CREATE TABLE as written, after the _id column the service
         * adds, so no column may be named _id.
         */
        Structure[] structure();

        String sortOrder();

        /**
         * Compared with the version kept in the meta table. Any change drops the table and its
         * rows.
         */
        int version();

        T createFromCursor(Cursor cursor);
    }

    /** One column: its name and SQL type. */
    public static class Structure {
        final String columnName;
        final String sqlType;

        public Structure(String columnName, String sqlType) {
            this.columnName = columnName;
            this.sqlType = sqlType;
        }
    }
}
