/*
 * Builds a paged query for product line summaries of one card account type, which the QueryCall
 * base sends and Gson parses into QueryResults<ProductLineSummary>. getURL fills the URL template
 * with the enum constant name and the start index.
 */
package com.alnotia.wallet.api.rest.product;

import com.alnotia.wallet.api.gson.QueryResults;
import com.alnotia.wallet.api.gson.bag.CardAccountType;
import com.alnotia.wallet.api.gson.product.ProductLineSummary;
import com.alnotia.wallet.api.rest.QueryCall;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class QueryProductLinesByType extends QueryCall<ProductLineSummary> {
    private static final long serialVersionUID = -2812286783815539821L;

    private CardAccountType type;

    private int firstObjectIndex;

    public QueryProductLinesByType(CardAccountType type, int firstObjectIndex) {
        // createHash is static because it runs inside the super(...) argument, before any field is
        // set. It hashes only the type, so every page of the same type gets the same value.
        super(createHash(type));
        this.type = type;
        this.firstObjectIndex = firstObjectIndex;
    }

    @Override
    public String getKey() {
        return "QUERY_PRODUCT_LINE_BY_TYPE";
    }

    private static int createHash(CardAccountType type) {
        // For example, GIFT_CARD gives "QUERY_PRODUCT_LINE_BY_TYPE:GIFT_CARD", and that String's
        // hashCode goes to the base class.
        String hash = "QUERY_PRODUCT_LINE_BY_TYPE:" + type;
        return hash.hashCode();
    }

    @Override
    protected URL getURL() {

        URL url = null;
        try {
            String url1 = "https://api.store.example/v1/productLines?summary.accountType={accountType}&maximum=1000&summary.locale=en_US&first={first}";

            // With GIFT_CARD and first 1000, the query becomes
            // accountType=GIFT_CARD&maximum=1000&summary.locale=en_US&first=1000.
            url1 = url1.replace("{accountType}", type.name());
            url = new URL(url1.replace("{first}", "" + firstObjectIndex));

        } catch (MalformedURLException e) {
            // A malformed URL is only printed, so this method then returns null.
            e.printStackTrace();
        }

        return url;
    }

    @Override
    protected Type getResponseType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build the
        // parameterized QueryResults.
        return new TypeToken<QueryResults<ProductLineSummary>>() {
        }.getType();
    }

}
