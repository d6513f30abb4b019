/*
 * Base for content providers that share one SQLite database file; onCreate builds a DBHelper that
 * hands table creation and dropping to DBTableManager. Raising the version number makes
 * SQLiteOpenHelper call onUpgrade on existing installs, which wipes and rebuilds every table.
 */
package com.alnotia.wallet.providers;

import android.content.ContentProvider;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseContentProvider extends ContentProvider {
    private static final String TAG = "BaseContentProvider";

    /**
     * Marker string stored in place of a null value.
     */
    public final static String NULL_HACK = "@NULL";

    private static final String DATABASE_NAME = "gowallet.db";

    private static final int DATABASE_VERSION = 5;
    protected DBHelper dbHelper;


    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens the database only when it is first asked for, so constructing it
        // here is cheap and onCreate returns true once construction succeeds.
        dbHelper = new DBHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        return dbHelper != null;
    }

    /**
     * Helper class for opening the db.
     */
    static class DBHelper extends SQLiteOpenHelper {

        private DBTableManager dbTableManager = new DBTableManager();

        DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs on the first open when no database file exists yet.
            dbTableManager.createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // drops all tables and recreates them; existing data is lost
            dbTableManager.dropTables(db);
            onCreate(db);
        }
    }

}
