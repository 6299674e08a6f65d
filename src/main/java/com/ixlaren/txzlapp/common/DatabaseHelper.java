/*
 * Gives one shared SQLiteOpenHelper for the logged-in user: getInstance compares Constants.userId
 * with the helper's user and builds a new helper when they differ, and the file path comes from
 * getDbPath.
 */
package com.ixlaren.txzlapp.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * One database per user: <filesDir>/TXZL/_<userId>.db3. It holds the photo drafts (tb_photo).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static DatabaseHelper instance;
    private String userId;

    private DatabaseHelper(Context context, String userId) {
        super(context, getDbPath(context, userId), null, VERSION);
        this.userId = userId;
    }

    /**
     * A new helper is made when the logged-in user changes, so each user keeps his own file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || !instance.userId.equals(Constants.userId)) {
            // The application context keeps the shared helper from holding an Activity.
            instance = new DatabaseHelper(context.getApplicationContext(), Constants.userId);
        }
        return instance;
    }

    private static String getDbPath(Context context, String userId) {
        File dir = new File(context.getFilesDir(), "TXZL");
        // SQLite cannot make the file inside a missing folder, so TXZL is created first.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For user 42 the path is <filesDir>/TXZL/_42.db3.
        return new File(dir, "_" + userId + ".db3").getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new; every column is text.
        db.execSQL("create table tb_photo(photolv1 text, photolv2 text, photolv2name text, photolv3 text, photolv4 text,"
                + " photoname text, phototype text, photoman text, phototime text, photojd text, photowd text,"
                + " annotation text, taskId text, photopath text, address text, attachId text, have_submit text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
