package com.alnotia.wallet.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database; tables are made, and remade on an upgrade, by DBTableManager.
 */
public class DBHelper extends SQLiteOpenHelper {

    private DBTableManager dbTableManager = new DBTableManager();

    public DBHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        dbTableManager.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drops all tables and recreates them; existing data is lost
        dbTableManager.dropTables(db);
        onCreate(db);
    }
}
