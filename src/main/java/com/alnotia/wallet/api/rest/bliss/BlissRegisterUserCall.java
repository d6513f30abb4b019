/*
 * Posts new-user registration fields to the registerUserProfile endpoint with the given token and
 * parses the reply with SimpleBlissXMLParser.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.SimpleBlissXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Used to Register Bliss user
 * 
 * PATH /v1/bliss/registerUserProfile
 * 
 */
public class BlissRegisterUserCall extends BlissApiCall.POST<BlissXMLResponse> {

    private static final long serialVersionUID = 416298293951245654L;

    public BlissRegisterUserCall(Map<String, String> params, String securityToken) {
        // The hash is the email parameter's own hashCode; a map lacking that key throws
        // NullPointerException here.
        super(params.get("user.preferences.communication.emailaddress").hashCode());
        this.params = params;
        token = securityToken;
    }

    @Override
    public String getKey() {
        return "BLISS_REGISTER_USER";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try { url = new URL("https://api.cardhub.example/v1/bliss/registerUserProfile"); }
        catch (MalformedURLException e) { }
        return url;
    }

    @Override
    protected DomXMLParser<BlissXMLResponse> getParser() {
        return new SimpleBlissXMLParser();
    }

}
