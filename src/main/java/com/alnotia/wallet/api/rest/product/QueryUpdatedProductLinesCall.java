/*
 * Builds a paged GET for product line summaries whose details.updatedTimestamp is greater than or
 * equal to a given update time, parsed as QueryResults<ProductLineSummary>. The hash handed to the
 * base call depends only on the update time string, so pages of one update time share it. The key
 * literal is spelled the same way in createHash and getKey.
 */
package com.alnotia.wallet.api.rest.product;

import com.alnotia.wallet.api.gson.QueryResults;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.api.rest.RestApiCall;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class QueryUpdatedProductLinesCall extends RestApiCall.GET<QueryResults<ProductLineSummary>> {
    private static final long serialVersionUID = 3409887753012852127L;

    private String updateTime;

    private int firstObjectIndex;

    public QueryUpdatedProductLinesCall(String updateTime, int firstObjectIndex) {
        super(createHash(updateTime));
        this.updateTime = updateTime;
        this.firstObjectIndex = firstObjectIndex;
    }

    private static int createHash(String updateTime) {
        return ("QUERY_UDPATED_PRODUCT_LINES:" + updateTime).hashCode();
    }

    @Override
    public String getKey() {
        return "QUERY_UDPATED_PRODUCT_LINES";
    }

    @Override
    protected Type getResponseType() {
        return new TypeToken<QueryResults<ProductLineSummary>>() {
        }.getType();
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            // The update time is URL-encoded with the one-argument URLEncoder.encode, which uses
            // the platform default charset, so characters such as ':' or '+' in a timestamp
            // survive in the query. The start index is inserted as a plain decimal integer.
            url = new URL("https://api.store.example/v1/productLines?ge(details.updatedTimestamp,{lastCacheUpdateTime})&maximum=1000&summary.locale=en_US&first={first}".replace("{lastCacheUpdateTime}", URLEncoder.encode(updateTime)).replace("{first}",
                            "" + firstObjectIndex));
        } catch (MalformedURLException e) {
        }
        // The MalformedURLException is swallowed without logging, so a bad template yields null
        // here.
        return url;
    }

}
