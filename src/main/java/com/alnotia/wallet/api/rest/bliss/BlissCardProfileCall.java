/*
 * Reads one card profile by id with a token-bearing GET and parses the XML reply with
 * CardProfileXMLParser.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardProfileResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardProfileXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;

public class BlissCardProfileCall extends BlissApiCall.GET<CardProfileResponse> {
    
    private static final long serialVersionUID = -1428080229343023398L;

	public static final String PARAM_PROFILE_ID = "card.profile.id";
    
    /**
     * Put into the query string by getURL; a null id makes String.replace throw
     * NullPointerException there.
     */
    private final String profileId;

    public BlissCardProfileCall(String profileId, String token) {
        // The hash is "BLISS_READ_PROFILE:" plus the id, so calls for the same id hash alike
        // whatever their token.
        super(createHash(profileId));
        this.token = token;
        this.profileId = profileId;
    }
    
    private static int createHash(String profileId) {
        return ("BLISS_READ_PROFILE" + ":" + profileId).hashCode();
    }

    @Override
    public String getKey() {
        return "BLISS_READ_PROFILE";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            // The profile id is inserted as given into the card.profile.id query parameter.
            String urlString = "https://api.cardhub.example/v1/bliss/cardProfile?card.profile.id={card.profile.id}".replace("{" + PARAM_PROFILE_ID + "}", this.profileId);
            url = new URL(urlString);
        }
        catch (MalformedURLException e) { }
        return url;
    }

    @Override
    protected DomXMLParser<CardProfileResponse> getParser() {
        return new CardProfileXMLParser();
    }

}
