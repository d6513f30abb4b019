/*
 * Builds a GET for a single product line, addressed by its id in the path, and parses the body
 * directly into ProductLine. The hash comes from the id, so reads of different ids get different
 * values.
 */
package com.alnotia.wallet.api.rest.product;

import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ReadProductLineCall extends RestApiCall.GET<ProductLine> {
    private static final long serialVersionUID = 2586949593403144344L;

    private String productLineId;

    public ReadProductLineCall(String productLineId) {
        super(createHash(productLineId));
        this.productLineId = productLineId;
    }

    @Override
    public String getKey() {
        return "READ_PRODUCT_LINE";
    }

    private static int createHash(String productLineId) {
        String hash = "READ_PRODUCT_LINE:" + productLineId;
        return hash.hashCode();
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            String url1 = "https://api.store.example/v1/productLine/{productLineId}";

            // The id is inserted without encoding, so it must already be valid as a path segment;
            // "abc" gives .../v1/productLine/abc.
            url = new URL(url1.replace("{productLineId}", productLineId));

        } catch (MalformedURLException e) {
            // On failure the trace is printed and null is returned.
            e.printStackTrace();
        }

        return url;
    }

    @Override
    protected Type getResponseType() {
        // A plain Class is enough here because ProductLine is not generic.
        return ProductLine.class;
    }

}
