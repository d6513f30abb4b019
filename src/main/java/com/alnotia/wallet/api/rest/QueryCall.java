/*
 * A GET call whose response is a QueryResults of T; the URL and the response type are left to
 * subclasses.
 */
package com.alnotia.wallet.api.rest;

import com.alnotia.wallet.api.gson.QueryResults;

public abstract class QueryCall<T> extends RestApiCall.GET<QueryResults<T>> {

    private static final long serialVersionUID = -6267433112502609916L;

    public QueryCall(int hash) {
        super(hash);
    }

}
