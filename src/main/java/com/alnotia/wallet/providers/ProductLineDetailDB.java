/*
 * Defines the details table, which caches each ProductLine as a JSON text row keyed by its entity
 * id, and converts between ProductLine objects and rows. createContentValues serializes with Gson
 * for inserts, and getProductLine reads rows back through ProductLineProvider's entity-id URI.
 */
package com.alnotia.wallet.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.alnotia.wallet.api.gson.GsonEntity;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.google.gson.Gson;

public class ProductLineDetailDB implements BaseColumns {

    public static final String TABLE_NAME = "details";
    public static final String ENTITY_ID = "entityId";
    public static final String JSON = "json";

    /**
     * Only the JSON column is requested, which is why the cursor is read at index 0.
     */
    public static final String[] PROJECTION = {JSON};

    public static String getTableStm() {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        queryBuilder.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        queryBuilder.append(ENTITY_ID).append(" VARCHAR(100) NOT NULL,");
        queryBuilder.append(JSON).append(" TEXT NOT NULL);");
        return queryBuilder.toString();
    }

    public static ContentValues createContentValues(ProductLine productLine) {
        ContentValues values = new ContentValues();
        values.put(ENTITY_ID, productLine.getEntityId());
        values.put(JSON, new Gson().toJson(productLine));
        return values;
    }

    /**
     * Returns the first stored row for the id taken from handler, deserialized with Gson. It
     * returns null when handler is null or no row matches.
     */
    public static ProductLine getProductLine(Context context, String handler) {
        if (handler == null) {
            return null;
        }
        //checks if it exists in database cache
        Uri uri = Uri.withAppendedPath(ProductLineProvider.DETAIL_ENTITY_ID_URI, GsonEntity.getIdFromUri(handler));
        final Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null, null);
        try {
            if (c.moveToFirst()) {
                Gson gson = new Gson();
                ProductLine productLine = gson.fromJson(c.getString(0), ProductLine.class);
                return productLine;
            }
        } finally {
            // The cursor is closed in finally, so it is released whether a row was found, none was
            // found, or parsing threw.
            c.close();
        }
        return null;
    }

}
