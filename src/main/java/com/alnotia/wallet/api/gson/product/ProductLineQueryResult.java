/*
 * One product line search hit: name, product code, currency and date strings.
 */
package com.alnotia.wallet.api.gson.product;

import android.net.Uri;

import com.alnotia.wallet.api.gson.GsonEntity;

public class ProductLineQueryResult extends GsonEntity {

    private static final long serialVersionUID = 2622445255362197230L;
    public String currency;
    public String endDate;
    public String productLineId;
    public String productName;
    public String startDate;
    public String universalProductCode;

    /**
     * Returns only the last path segment of productLineId, e.g. "/productlines/ABC" gives "ABC";
     * the field itself keeps the full text.
     */
    public String getProductLineId() {
        Uri plUri = Uri.parse(productLineId);
        return plUri.getLastPathSegment();
    }

}
