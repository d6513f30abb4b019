/*
 * Keeps a map from table name to CREATE statement, so the same set of tables can be created
 * together and dropped by name.
 */
package com.alnotia.wallet.providers;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

class DBTableManager {
    private static final String TAG = "DBTableManager";

    private Map<String, String> dbTables;

    public DBTableManager() {
        dbTables = new HashMap<>();
        dbTables.put("summaries", ProductLineSummaryDB.getTableStm());
        dbTables.put(ProductLineDetailDB.TABLE_NAME, ProductLineDetailDB.getTableStm());
    }

    public void createTables(SQLiteDatabase db) {
        // HashMap order is unspecified, so tables are created in no fixed order.
        for (String trableQuery : dbTables.values()) {
            db.execSQL(trableQuery);
        }
    }

    public void dropTables(SQLiteDatabase db) {
        for (String tableName : dbTables.keySet()) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }
}
