/*
 * Defines and opens the app's SQLCipher-encrypted database with two tables: user, for profile
 * rows, and config, a key/value store with an updated flag. The framework calls onCreate on the
 * first open and onUpgrade when the stored version is below DATABASE_VERSION. openDataBase opens a
 * second, separate handle by path, and close releases both.
 */
package com.alvonia.wovo.database;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import java.io.File;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes both tables.
     */
    public static final int DATABASE_VERSION = 2;
    public  static String DB_NAME = "wovoconnectdb";
    /**
     * This is static and set by each constructor call, so openDataBase and checkDataBase only see
     * a real path once a helper has been built.
     */
    private static String DB_PATH = "";
    private final Context mContext;
    private static String TAG = "DataBaseHelper";
    private SQLiteDatabase mDataBase;

    private static final String SQL_CREATE_USER =

            "CREATE TABLE user (" +
                    "id INTEGER PRIMARY KEY  NOT NULL  UNIQUE , " +
                    "fullName VARCHAR NULL, " +
                    "userName VARCHAR NULL, " +
                    "password VARCHAR NULL, " +
                    "companyEmployeeIDNum VARCHAR NULL, " +
                    "firstName VARCHAR NULL, " +
                    "lastName VARCHAR NULL, " +
                    "phoneNumber VARCHAR NULL, " +
                    "cultureCodeName VARCHAR NULL, " +
                    "cultureCodeId INTEGER NULL, " +
                    "dateTimeZone VARCHAR NULL, " +
                    "token VARCHAR NULL " +
                    ");";

    private static final String SQL_CREATE_CONFIG =

            "CREATE TABLE config (" +
                    "key VARCHAR PRIMARY KEY  NOT NULL  UNIQUE , " +
                    "value TEXT NULL , " +
                    "updated INTEGER NULL " +
                    ");";

    private static final String SQL_DELETE_USER =
            "DROP TABLE IF EXISTS user;";


    public DatabaseHelper(Context context) {
        super(context, DB_NAME, "DB_PASSPHRASE_PLACEHOLDER", null, DATABASE_VERSION, 0, null, null, false);
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.mContext = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // execute the SQL command
            db.execSQL(SQL_CREATE_USER);
            db.execSQL(SQL_CREATE_CONFIG);
        }
        catch (Exception e) {
            // A failure is only logged, so the helper still treats the database as created, and
            // onCreate will not run for it again.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped rather than migrated, so any stored user row and every config
        // value, tokens included, are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS config");
        onCreate(db);
    }

    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    public boolean openDataBase() throws SQLException {

        // CREATE_IF_NECESSARY creates an empty file when none exists at the path. This handle is
        // separate from the one getReadableDatabase returns.
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, "DB_PASSPHRASE_PLACEHOLDER", null,
                SQLiteDatabase.CREATE_IF_NECESSARY, null);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {

        if(mDataBase != null)
            mDataBase.close();

        super.close();

    }

}
