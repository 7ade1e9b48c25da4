/*
 * Room's concrete database for one table, sites_2, at schema version 2. createOpenHelper gives the
 * SQLite open helper a RoomOpenHelper delegate that creates, drops and validates sites_2, and
 * forwards create, open and destructive-migration events to any registered callbacks. The
 * invalidation tracker watches sites_2, and clearAllTables empties it. siteDAO lazily builds one
 * SiteDAO_Impl that every later call shares.
 */
package com.renbevo.moodlemobile;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MoodleAppDatabase_Impl extends MoodleAppDatabase {
    /**
     * volatile, so the unsynchronized first check in siteDAO sees an instance fully published by
     * another thread.
     */
    private volatile SiteDAO _siteDAO;

    public MoodleAppDatabase_Impl() {
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper checks these two hash strings against the one stored in room_master_table
        // when the file is opened; createAllTables writes the first, so a fresh database passes
        // that check.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is the only primary key column; siteUrl, loggedOut and oauthId are NOT NULL,
                // while the other four text columns accept NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `sites_2` (`id` TEXT NOT NULL, `siteUrl` TEXT NOT NULL, `token` TEXT, `info` TEXT, `privateToken` TEXT, `config` TEXT, `loggedOut` INTEGER NOT NULL, `oauthId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '905918c8106a287a8e7d40ed9bfea75f')");
            }

            // Used for a destructive migration: the table is dropped and each registered callback
            // gets onDestructiveMigration.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `sites_2`");
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }

            }

            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            // mDatabase is stored and the invalidation tracker initialised before the registered
            // callbacks run, so callbacks that query see a working database.
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            // Any full-text sync triggers are dropped before a migration runs; this schema
            // declares no FTS tables.
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected column map (name, type, NOT NULL flag, primary key position) and
            // compares it with what TableInfo.read finds in the file. Any difference, such as a
            // missing oauthId column, fails with both descriptions in the message.
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                Map<String, TableInfo.Column> _columnsSites_2 = new HashMap(8);
                _columnsSites_2.put("id", new TableInfo.Column("id", "TEXT", true, 1, (String)null, 1));
                _columnsSites_2.put("siteUrl", new TableInfo.Column("siteUrl", "TEXT", true, 0, (String)null, 1));
                _columnsSites_2.put("token", new TableInfo.Column("token", "TEXT", false, 0, (String)null, 1));
                _columnsSites_2.put("info", new TableInfo.Column("info", "TEXT", false, 0, (String)null, 1));
                _columnsSites_2.put("privateToken", new TableInfo.Column("privateToken", "TEXT", false, 0, (String)null, 1));
                _columnsSites_2.put("config", new TableInfo.Column("config", "TEXT", false, 0, (String)null, 1));
                _columnsSites_2.put("loggedOut", new TableInfo.Column("loggedOut", "INTEGER", true, 0, (String)null, 1));
                _columnsSites_2.put("oauthId", new TableInfo.Column("oauthId", "INTEGER", true, 0, (String)null, 1));
                Set<TableInfo.ForeignKey> _foreignKeysSites_2 = new HashSet(0);
                Set<TableInfo.Index> _indicesSites_2 = new HashSet(0);
                TableInfo _infoSites_2 = new TableInfo("sites_2", _columnsSites_2, _foreignKeysSites_2, _indicesSites_2);
                TableInfo _existingSites_2 = TableInfo.read(_db, "sites_2");
                if (!_infoSites_2.equals(_existingSites_2)) {
                    return new RoomOpenHelper.ValidationResult(false, "sites_2(com.renbevo.moodlemobile.Site).\n Expected:\n" + _infoSites_2 + "\n Found:\n" + _existingSites_2);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, (String)null);
                }
            }
        }, "905918c8106a287a8e7d40ed9bfea75f", "afd1b50cd33cf9a378af8b5f7f144657");
        // The open helper comes from the configured factory, so the file name and callback set
        // here decide which database is opened and how it is set up.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    protected InvalidationTracker createInvalidationTracker() {
        Map<String, String> _shadowTablesMap = new HashMap(0);
        Map<String, Set<String>> _viewTables = new HashMap(0);
        // Only sites_2 is tracked; no shadow or view tables exist.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"sites_2"});
    }

    /**
     * Must run off the main thread. Rows are deleted inside a transaction; afterwards a full WAL
     * checkpoint runs, and VACUUM shrinks the file when no outer transaction is still open.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `sites_2`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    /**
     * SiteDAO needs no type converters, so its list is empty.
     */
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(SiteDAO.class, SiteDAO_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    /**
     * No auto migrations or specs are declared; both accessors return empty collections.
     */
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    /**
     * Double-checked locking: the fast path skips the lock once the DAO is set, and the
     * synchronized recheck stops two threads from creating separate instances.
     */
    public SiteDAO siteDAO() {
        if (this._siteDAO != null) {
            return this._siteDAO;
        } else {
            synchronized(this) {
                if (this._siteDAO == null) {
                    this._siteDAO = new SiteDAO_Impl(this);
                }

                return this._siteDAO;
            }
        }
    }
}
