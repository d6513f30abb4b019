/*
 * Describes a GET with no parameters that fetches the product lines open to exchange, parsed as
 * EligibleRetailers. The hash and the key both come from the KEY constant, so every instance
 * shares one hash.
 */
package com.alnotia.wallet.api.rest.exchange;

import com.alnotia.wallet.api.gson.exchange.EligibleRetailers;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class GetEligibleRetailersCall extends RestApiCall.GET<EligibleRetailers> {

    private static final long serialVersionUID = 5375017653888177507L;
    
    public GetEligibleRetailersCall() {
        super(createHash());
    }
    
    private static int createHash() {
        return KEY.hashCode();
    }
    
    @Override
    public String getKey() {
        return KEY;
    }
    
    /**
     * Declared after the methods that read it, which works because a static final String literal
     * is a compile-time constant and is inlined wherever it is used.
     */
    private static final String KEY = "EXCHANGE_ELIGIBLE_RETAILERS_URL";

    @Override
    protected Type getResponseType() {
        return EligibleRetailers.class;
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            String baseURL = "https://api.service.example/v1/exchange/productLines";
            url = new URL(baseURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        
        return url;

    }

}
