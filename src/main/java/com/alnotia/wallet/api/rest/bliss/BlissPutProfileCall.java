/*
 * Posts updated card profile fields, keyed by the PARAM_ constants, to the updateCardProfile
 * endpoint with the given token, and parses the reply with SimpleBlissXMLParser.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.SimpleBlissXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Updates Bliss Card user information
 * 
 * PATH /v1/bliss/updateCardProfile
 *
 */
public class BlissPutProfileCall extends BlissApiCall.POST<BlissXMLResponse>  {

    private static final long serialVersionUID = -5281508141639181462L;
    
    /**
     * Map keys for the profile fields; only PARAM_ID is read by the class itself, for the hash.
     */
    public static final String PARAM_ID         = "card.profile.id";
    public static final String PARAM_PHONE      = "card.profile.homephone";
    public static final String PARAM_ADDRESS_1  = "card.profile.address.address1";
    public static final String PARAM_ADDRESS_2  = "card.profile.address.address2";
    public static final String PARAM_CITY       = "card.profile.address.city";
    public static final String PARAM_STATE      = "card.profile.address.state";
    public static final String PARAM_ZIP        = "card.profile.address.zipcode";
    public static final String PARAM_COUNTRY    = "card.profile.address.country";
    
    public BlissPutProfileCall(Map<String, String> blissProfile, String securityToken) {
        // Unlike the other calls here, the hash is the profile id's own hashCode with no key
        // prefix; a map without PARAM_ID throws NullPointerException before anything is sent.
        super(blissProfile.get(PARAM_ID).hashCode());
        this.params = blissProfile;
        this.token = securityToken;
    }
    
    @Override
    public String getKey() {
        return "BLISS_UPDATE_USER";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try { url = new URL("https://api.cardhub.example/v1/bliss/updateCardProfile"); }
        catch (MalformedURLException e) { }

        return url;
    }

    @Override
    protected DomXMLParser<BlissXMLResponse> getParser() {
        return new SimpleBlissXMLParser();
    }

}
