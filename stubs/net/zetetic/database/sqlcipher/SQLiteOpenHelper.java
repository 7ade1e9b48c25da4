/*
 * Stand-in for net.zetetic.database.sqlcipher (SQLCipher for Android, net.zetetic:sqlcipher-android).
 * The real library needs its native "sqlcipher" library, which cannot be loaded on this JVM, so
 * this is a small working replacement over android.database.sqlite with only the members the app
 * calls. The password is taken and NOT used: the database file is a plain, unencrypted SQLite
 * file.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

/**
 * Create/upgrade helper on top of android.database.sqlite.SQLiteOpenHelper. The database lives
 * where the platform helper puts it (Context.getDatabasePath(name)).
 * Of the constructor arguments, password and hook are not used, and minimumSupportedVersion is
 * only supported as 0 (no minimum), which is what the app passes.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper mDelegate;
    private SQLiteDatabase mWrappedDatabase;

    public SQLiteOpenHelper(Context context, String name, String password,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version,
                            int minimumSupportedVersion, DatabaseErrorHandler errorHandler,
                            SQLiteDatabaseHook databaseHook, boolean enableWriteAheadLogging) {
        // Only onCreate and onUpgrade are passed on; the library's helper also lets subclasses
        // override onConfigure and onOpen.
        mDelegate = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, errorHandler) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
        mDelegate.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        return wrap(mDelegate.getWritableDatabase());
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        return wrap(mDelegate.getReadableDatabase());
    }

    public synchronized void close() {
        mDelegate.close();
        mWrappedDatabase = null;
    }

    /**
     * The same platform handle always gets the same wrapper.
     */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mWrappedDatabase == null || mWrappedDatabase.getDelegate() != db) {
            mWrappedDatabase = new SQLiteDatabase(db);
        }
        return mWrappedDatabase;
    }
}
