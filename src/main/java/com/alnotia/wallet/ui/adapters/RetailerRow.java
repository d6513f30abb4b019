/*
 * A retailer list row: either a header carrying headerText, or an item wrapping a summary.
 */
package com.alnotia.wallet.ui.adapters;

import com.alnotia.wallet.api.gson.product.ProductLineSummary;

public class RetailerRow {
    public String headerText = "";
    public ProductLineSummary item;
    public boolean isHeader = false;
}
