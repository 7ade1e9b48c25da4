/*
 * Wraps the encrypted database to read and write the user row and the config key/value tokens, and
 * also wipes the app's local files. Each instance builds its own DatabaseHelper and keeps one
 * database handle, which every query method shares until closeDB; tokenUpdated swaps that handle
 * for the writable one. The wiping methods work on the parent of the cache directory, which is the
 * app's data directory. resetApplication then clears stored preferences and restarts the app at
 * the splash screen.
 */
package com.alvonia.wovo.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.SplashScreenActivity;
import com.alvonia.wovo.model.UserModel;
import com.alvonia.wovo.util.StorageUtils;

import java.io.File;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class DbUtil {

    Context context;
    private SQLiteDatabase db;
    private DatabaseHelper mDbHelper;
    /**
     * These keep the last insert and update results across calls. A call that is skipped or fails
     * returns the previous call's value, or null for an insert made before any has succeeded.
     */
    private Long  insertResult;
    private int updateResult;

    public DbUtil(Context context) {
        // mDbHelper is an instance field, so it is always null here, and every DbUtil opens its
        // own helper.
        if(mDbHelper == null){
            mDbHelper= new DatabaseHelper(context);
        }
        // Inserts and updates also go through this handle. SQLiteOpenHelper's readable database is
        // normally the writable one and falls back to read-only only when it cannot be opened for
        // writing.
        db = mDbHelper.getReadableDatabase();
        this.context = context;
    }

    public Long insertUserDetails(final UserModel usermodel) {

        ContentValues values = new ContentValues();
        try {

            values.put("id",usermodel.getUserID());
            values.put("userName",usermodel.getUserName());
            values.put("password",usermodel.getPassword());
            values.put("companyEmployeeIDNum",usermodel.getCompanyEmployeeIDNum());
            values.put("fullName",usermodel.getFullName());
            values.put("firstName",usermodel.getFirstName());
            values.put("lastName",usermodel.getLastName());
            values.put("cultureCodeName",usermodel.getCultureCodeName());
            values.put("phoneNumber",usermodel.getPhoneNo());
            values.put("dateTimeZone",usermodel.getDateTimeZone());
            // A non-numeric or null culture code ID throws here; it is put last, so the catch
            // keeps every other column and only this one is left out of the row.
            values.put("cultureCodeId",Integer.parseInt(usermodel.getCultureCodeID()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(db.isOpen()){
                // CONFLICT_REPLACE first deletes any row with the same id, so saving a user twice
                // keeps one row. Because id is an INTEGER PRIMARY KEY it is the rowid, so the
                // result is that id (42 for user 42), or -1 on failure.
                insertResult = db.insertWithOnConflict("user", null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        catch (SQLiteException e){
            e.printStackTrace();
        }

        return insertResult;
    }

    public int updateUserDetails(final UserModel usermodel, String id) {

        ContentValues values = new ContentValues();
        try {
            values.put("id",usermodel.getUserID());
            values.put("userName",usermodel.getUserName());
            values.put("companyEmployeeIDNum",usermodel.getCompanyEmployeeIDNum());
            values.put("fullName",usermodel.getFullName());
            values.put("firstName",usermodel.getFirstName());
            values.put("lastName",usermodel.getLastName());
            values.put("cultureCodeName",usermodel.getCultureCodeName());
            values.put("phoneNumber",usermodel.getPhoneNo());
            values.put("dateTimeZone",usermodel.getDateTimeZone());
            // Put last, as in insertUserDetails, so a bad culture code ID loses no other column.
            values.put("cultureCodeId",Integer.parseInt(usermodel.getCultureCodeID()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(db.isOpen()){
                // The row is chosen by the id argument, while the id column is set from the model,
                // so differing values move the row to the new id. The password is not written and
                // keeps its stored value. The result is the number of rows changed, which is 0
                // when no row has that id.
                updateResult = db.update("user", values, "id= ?", new String[]{ String.valueOf(id) });
            }
        }
        catch (SQLiteException e){
            e.printStackTrace();
        }

        return updateResult;
    }

    public UserModel getUSerDetails(int userId) {

        UserModel usermodel = new UserModel();

        String[] projection = {
                "id",
                "userName",
                "password",
                "companyEmployeeIDNum",
                "firstName",
                "lastName",
                "fullName",
                "phoneNumber",
                "dateTimeZone",
                "cultureCodeId",
                "cultureCodeName"
        };


        String selection = "id= ? ";
        String[] selectionArgs = { String.valueOf(userId) };

        Cursor cursor = db.query(
                "user",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );


        try   {

            // With no matching row, the empty UserModel is returned rather than null.
            if (cursor.moveToFirst( )) {

                // A null text column reads back as null. The password alone keeps String.valueOf, and
                // so the text "null": ELearningActivity encrypts it, and a null one leaves its page blank.
                usermodel.setUserID(String.valueOf(cursor.getInt(cursor.getColumnIndex("id"))));
                usermodel.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                usermodel.setPassword(String.valueOf(cursor.getString(cursor.getColumnIndex("password"))));
                usermodel.setCompanyEmployeeIDNum(cursor.getString(cursor.getColumnIndex("companyEmployeeIDNum")));
                usermodel.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
                usermodel.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNumber")));
                usermodel.setDateTimeZone(cursor.getString(cursor.getColumnIndex("dateTimeZone")));
                // getInt reads a NULL column as 0, so a missing culture code ID comes back as "0".
                usermodel.setCultureCodeID(String.valueOf(cursor.getInt(cursor.getColumnIndex("cultureCodeId"))));
                usermodel.setCultureCodeName(cursor.getString(cursor.getColumnIndex("cultureCodeName")));
                usermodel.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                usermodel.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally  {
            if (cursor != null) {
                cursor.close();
            }
        }

        return usermodel;
    }

    public String getSavedToken(String key) {
        String path = "";

        String[] projection = {
                "value"
        };


        String selection = "key= ? ";
        String[] selectionArgs = { key };

        Cursor cursor = db.query(
                "config",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        try   {
            // Returns "" when no row has the key, but returns the stored value when one does,
            // which is null if the column is NULL. The finally block closes the cursor on both
            // paths.
            if (cursor.moveToFirst( ))
                path = cursor.getString(cursor.getColumnIndex("value"));
            else
                return "";
        }
        finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public void closeDB() {
        if (db != null) {
            // After this, db.isOpen() is false, so the user insert and update silently do nothing,
            // while the query methods throw on the closed handle.
            db.close();
        }
    }

    public void removeCacheData() {
        try {
            File cache = WovoApplication.getInstance().getContext().getCacheDir();
            // The parent of the cache directory is the app's data directory, so this deletes
            // databases, shared preferences and files alike, keeping only lib. A null listing
            // throws, and the catch swallows it before anything is deleted.
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = appDir.list();
                for (String s : children) {
                    if (!s.equals("lib")) {
                        deleteDir(new File(appDir, s));
                        Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED ");
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void deleteFile(String path){
        try {
            File file = new File(path);
            // There are three attempts, each made only if the file still exists: the given path,
            // then the canonical path with links resolved, then Context.deleteFile, which removes
            // a file of that name from the app's private files directory.
            file.delete();
            if(file.exists()){
                file.getCanonicalFile().delete();
                if(file.exists()){
                    WovoApplication.getInstance().getContext().deleteFile(file.getName());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void resetMoodleCache(){
        try {
            File cache = WovoApplication.getInstance().getContext().getCacheDir();
            File appDir = new File(cache.getParent());
            if (appDir.exists()) {
                String[] children = new File(appDir.getAbsoluteFile()+"/databases").list();
                for (String s : children) {
                    File file = new File(appDir.getAbsoluteFile()+"/databases");
                    s = file.getAbsolutePath()+"/"+s;
                    // Matching is case-insensitive on the whole path, so, for example, files named
                    // moodle.db or site-1.db-journal are deleted. Only the databases directory is
                    // scanned.
                    if(s.toUpperCase().contains("MOODLE") || s.toUpperCase().contains("SITE-") ){
                        deleteFile(s);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resetApplication(final Context context) {

        // This is the same wipe as removeCacheData but without a catch, so a failure here stops
        // the reset before the preferences are cleared or the restart is posted.
        File cache = WovoApplication.getInstance().getContext().getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED ");
                }
            }
        }

        // Deleting the files does not empty preferences this process has already loaded into
        // memory, so these three are cleared as well; apply writes in the background.
        context.getSharedPreferences("keepLogged",Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        context.getSharedPreferences("MAIN_RESOURCE",Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        context.getSharedPreferences("RESOURCES_VERSION",Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        StorageUtils.getInstance().resetState();

        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread. The restart can only run after this method
        // returns, so the WebView cache clear below happens first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Together these flags start the splash screen as the root of a new task and
                // remove every activity of the current one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }, 100);

        try {
            // clearCache(true) includes disk files, and the WebView cache is shared across the
            // whole application, so a throwaway instance is enough.
            WebView webView = new WebView(context);
            webView.clearCache(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean deleteDir(File dir) {
        // The walk is depth-first: children are deleted before their directory, and the first
        // child that cannot be deleted stops the walk and returns false, leaving the rest in
        // place. A plain file is simply deleted.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public void insertToken(String inputToken, String key, int updated) {
        // A null or empty token is skipped, so it never overwrites a stored value. Because key is
        // the primary key, a new value replaces the old row, including its updated flag.
        if(inputToken != null && !inputToken.equals("") && !inputToken.isEmpty()){
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", inputToken);
            values.put("updated", updated);
            // Insert the row, replacing any existing row with the same key
            db.insertWithOnConflict("config", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public boolean isTokenUpdated(String key) {

        String[] projection = {
                "updated"
        };


        String selection = "key= ? ";
        String[] selectionArgs = { key };

        Cursor cursor = db.query(
                "config",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // There are three outcomes: a row with updated 1 gives true, a row with any other value
        // (NULL reads as 0) gives false, and no row falls through to false below. Each path closes
        // the cursor.
        if (cursor.moveToFirst( ))
            if( cursor.getInt(cursor.getColumnIndex("updated")) ==1)
            {
                if (cursor != null) {
                    cursor.close();
                }
                return true;
            }
        else
        {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public void tokenUpdated(String key,boolean updateToken){
        // New value for one column
        if(updateToken){
            // Gets the data repository in write mode
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("updated", 1);
            // Which row to update, based on the key
            String selection = "key= ?";
            String[] selectionArgs = { key };

            // Only the flag changes. With no row for the key nothing is written, so a token must
            // be inserted first for the flag to stick.
            db.updateWithOnConflict("config", values, selection,selectionArgs,SQLiteDatabase.CONFLICT_REPLACE);
        }
        else {
            db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("updated", 0);
            // Which row to update, based on the key
            String selection = "key= ?";
            String[] selectionArgs = { key };

            db.updateWithOnConflict("config", values, selection,selectionArgs,SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
