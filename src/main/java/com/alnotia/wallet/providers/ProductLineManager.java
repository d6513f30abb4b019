/*
 * Keeps one shared in-memory cache, created lazily through getManager, in front of
 * ProductLineDetailDB.
 */
package com.alnotia.wallet.providers;

import android.content.Context;

import com.alnotia.wallet.api.gson.product.ProductLine;

import java.util.HashMap;
import java.util.Map;

public class ProductLineManager {
    private static ProductLineManager manager;
    private final Map<String, ProductLine> cachedProductLines = new HashMap<>();

    private ProductLineManager() {
    }

    public static ProductLineManager getManager() {
        if (manager == null) {
            manager = new ProductLineManager();
        }
        return manager;
    }

    public ProductLine getProductLine(Context context, String id) {
        // containsKey is checked rather than the value, so a null lookup result is stored as well.
        // Later calls then return null without querying again until removeProductLine clears that
        // id.
        if (!cachedProductLines.containsKey(id)) {
            cachedProductLines.put(id, ProductLineDetailDB.getProductLine(context, id));
        }
        return cachedProductLines.get(id);
    }

    public void removeProductLine(String id) {
        cachedProductLines.remove(id);
    }
}
