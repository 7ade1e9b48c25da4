/*
 * Room-backed implementation of SiteDAO over the sites_2 table. The constructor prepares an update
 * adapter that binds every Site field into one UPDATE keyed by id, plus a shared DELETE statement.
 * update and logout each run their statement inside a database transaction, while getAll reads
 * every row through a cursor into new Site objects. Each method calls
 * assertNotSuspendingTransaction first, and the statements and cursors they acquire are released
 * in finally blocks.
 */
package com.renbevo.moodlemobile;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SiteDAO_Impl implements SiteDAO {
    private final RoomDatabase __db;
    /**
     * Reused for every update; its SQL comes from createQuery.
     */
    private final EntityDeletionOrUpdateAdapter<Site> __updateAdapterOfSite;
    private final SharedSQLiteStatement __preparedStmtOfLogout;

    public SiteDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__updateAdapterOfSite = new EntityDeletionOrUpdateAdapter<Site>(__db) {
            public String createQuery() {
                // Nine placeholders: 1 to 8 set every column, and 9 repeats the id for the WHERE
                // clause, so the row is found by its current id. OR ABORT makes a constraint
                // failure, such as a NULL siteUrl hitting NOT NULL, abort the statement.
                return "UPDATE OR ABORT `sites_2` SET `id` = ?,`siteUrl` = ?,`token` = ?,`info` = ?,`privateToken` = ?,`config` = ?,`loggedOut` = ?,`oauthId` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, Site entity) {
                // Nullable text fields bind NULL instead of passing null to bindString.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }

                if (entity.getSiteUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSiteUrl());
                }

                if (entity.getToken() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getToken());
                }

                if (entity.getInfo() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getInfo());
                }

                if (entity.getPrivateToken() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getPrivateToken());
                }

                if (entity.getConfig() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getConfig());
                }

                // int fields are widened to long for bindLong; they have no null branch, and their
                // columns are NOT NULL.
                statement.bindLong(7, (long)entity.getLoggedOut());
                statement.bindLong(8, (long)entity.getOauthId());
                // With a null id the WHERE becomes `id` = NULL, which is never true in SQL, so the
                // update changes no row.
                if (entity.getId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getId());
                }

            }
        };
        this.__preparedStmtOfLogout = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // No WHERE clause: logout deletes every stored site, not just one.
                String _query = "DELETE FROM sites_2";
                return _query;
            }
        };
    }

    public void update(final Site site) {
        this.__db.assertNotSuspendingTransaction();
        // Runs in a transaction; the changed-row count from handle is discarded, so updating a
        // site whose id is absent fails silently.
        this.__db.beginTransaction();

        try {
            this.__updateAdapterOfSite.handle(site);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void logout() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally so later
        // logouts can reuse it.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfLogout.acquire();
        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfLogout.release(_stmt);
        }

    }

    public List<Site> getAll() {
        String _sql = "SELECT * FROM sites_2";
        // 0 bind arguments, because the query has no placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, (CancellationSignal)null);

        List<Site> _sites;
        try {
            // Column indices are looked up once per query; getColumnIndexOrThrow fails if the
            // result lacks one of these columns.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfSiteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "siteUrl");
            int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
            int _cursorIndexOfPrivateToken = CursorUtil.getColumnIndexOrThrow(_cursor, "privateToken");
            int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
            int _cursorIndexOfLoggedOut = CursorUtil.getColumnIndexOrThrow(_cursor, "loggedOut");
            int _cursorIndexOfOauthId = CursorUtil.getColumnIndexOrThrow(_cursor, "oauthId");
            // Presized to the row count; an empty table yields an empty list.
            List<Site> _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                Site _item = new Site();
                String _tmpId;
                // Each text column is checked with isNull first, turning SQL NULL into a null
                // field.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }

                _item.setId(_tmpId);
                String _tmpSiteUrl;
                if (_cursor.isNull(_cursorIndexOfSiteUrl)) {
                    _tmpSiteUrl = null;
                } else {
                    _tmpSiteUrl = _cursor.getString(_cursorIndexOfSiteUrl);
                }

                _item.setSiteUrl(_tmpSiteUrl);
                String _tmpToken;
                if (_cursor.isNull(_cursorIndexOfToken)) {
                    _tmpToken = null;
                } else {
                    _tmpToken = _cursor.getString(_cursorIndexOfToken);
                }

                _item.setToken(_tmpToken);
                String _tmpInfo;
                if (_cursor.isNull(_cursorIndexOfInfo)) {
                    _tmpInfo = null;
                } else {
                    _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
                }

                _item.setInfo(_tmpInfo);
                String _tmpPrivateToken;
                if (_cursor.isNull(_cursorIndexOfPrivateToken)) {
                    _tmpPrivateToken = null;
                } else {
                    _tmpPrivateToken = _cursor.getString(_cursorIndexOfPrivateToken);
                }

                _item.setPrivateToken(_tmpPrivateToken);
                String _tmpConfig;
                if (_cursor.isNull(_cursorIndexOfConfig)) {
                    _tmpConfig = null;
                } else {
                    _tmpConfig = _cursor.getString(_cursorIndexOfConfig);
                }

                _item.setConfig(_tmpConfig);
                // Integer columns are read directly with getInt, with no null check, since the
                // schema marks them NOT NULL.
                _item.setLoggedOut(_cursor.getInt(_cursorIndexOfLoggedOut));
                _item.setOauthId(_cursor.getInt(_cursorIndexOfOauthId));
                _result.add(_item);
            }

            _sites = _result;
        } finally {
            // Cursor and pooled query are both released whether or not mapping throws.
            _cursor.close();
            _statement.release();
        }

        return _sites;
    }

    /**
     * Empty: this DAO uses no type converters, and MoodleAppDatabase_Impl reports that list to
     * Room.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
