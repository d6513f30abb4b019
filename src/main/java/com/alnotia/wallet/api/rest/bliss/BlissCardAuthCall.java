/*
 * Posts the caller's card authentication fields to the authenticateAccount endpoint and parses the
 * XML reply with CardAuthXMLParser; no token is set, so no usertoken header is sent.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardAuthXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Bliss Card Authenticate
 * 
 * PATH: /v1/bliss/authenticateAccount
 * 
 * 
 */
public class BlissCardAuthCall extends BlissApiCall.POST<CardAuthResponse> {

    private static final long serialVersionUID = -4619837967250250412L;

	/**
	 * Keys of the caller's map; the class itself reads only ATT_CARD_NUMBER, to build the hash.
	 */
	public static final String ATT_CARD_NUMBER = "card.number";
    public static final String ATT_CARD_CVV2 = "card.cvv2";
    public static final String ATT_CARD_PROFILE_PHONE_LAST_FOUR = "card.profile.phonelastfour";
    public static final String ATT_CARD_PROFILE_ZIP = "card.profile.address.postalcode";
    private static int createHash(String blissCardNumber) {
        // A missing card number is joined as the text "null", so every such call hashes
        // "BLISS_AUTH_CARD:null".
        return  ("BLISS_AUTH_CARD" + ":" + blissCardNumber).hashCode();
    }
    
    public BlissCardAuthCall(Map<String, String> blissCard) {
        super(createHash(blissCard.get(ATT_CARD_NUMBER)));
        // The caller's map becomes the request parameters; it is assigned, not copied.
        this.params = blissCard;
    }
    
    @Override
    public String getKey() {
        return "BLISS_AUTH_CARD";
    }

	@Override
	protected URL getURL() {
		URL url = null;
        try { url = new URL("https://api.cardhub.example/v1/bliss/authenticateAccount"); }
        catch (MalformedURLException e) { }

        // Null if the URL cannot be parsed, which this fixed literal does not cause.
        return url;
	}

	@Override
	protected DomXMLParser<CardAuthResponse> getParser() {
		return new CardAuthXMLParser();
	}

}
