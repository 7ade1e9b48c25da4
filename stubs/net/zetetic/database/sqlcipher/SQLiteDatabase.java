/*
 * Stand-in for net.zetetic.database.sqlcipher (SQLCipher for Android, net.zetetic:sqlcipher-android).
 * The real library needs its native "sqlcipher" library, which cannot be loaded on this JVM, so
 * this is a small working replacement over android.database.sqlite with only the members the app
 * calls. The password is taken and NOT used: the database file is a plain, unencrypted SQLite
 * file.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;

/**
 * Wraps an android.database.sqlite.SQLiteDatabase and passes each call on to it.
 */
public class SQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Opens the database file at path. The password is not used (no encryption here).
     */
    public static SQLiteDatabase openDatabase(String path, String password,
                                              android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                                              int flags, DatabaseErrorHandler errorHandler) {
        // A file encrypted by the real library cannot be read through this plain SQLite open.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags, errorHandler));
    }

    android.database.sqlite.SQLiteDatabase getDelegate() {
        return mDatabase;
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void execSQL(String sql) throws SQLException {
        mDatabase.execSQL(sql);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        return mDatabase.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return mDatabase.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void close() {
        mDatabase.close();
    }
}
