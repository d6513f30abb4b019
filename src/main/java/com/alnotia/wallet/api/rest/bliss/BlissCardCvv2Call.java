/*
 * Fetches a card's security code with a GET that carries only the given token, as the usertoken
 * header, and parses the XML reply with CardCVV2XMLParser.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardCvv2Response;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardCVV2XMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Bliss Card cvv2
 * 
 * PATH: /v1/bliss/securityCode
 *
 */
public class BlissCardCvv2Call extends BlissApiCall.GET<CardCvv2Response> {

	private static final long serialVersionUID = -5156285830821131428L;

	private static int createHash(String token) {
        return  ("BLISS_CARD_CVV2" + ":" + token).hashCode();
    }
    
    public BlissCardCvv2Call(String token) {
        super(createHash(token));
        // The token is also the hash input, e.g. "BLISS_CARD_CVV2:" plus the token; a null token
        // sends no usertoken header.
        this.token = token;
    }
    
	@Override
	public String getKey() {
		return "BLISS_CARD_CVV2";
	}

	@Override
	protected URL getURL() {
		URL url = null;
        try { url = new URL("https://api.cardhub.example/v1/bliss/securityCode"); }
        catch (MalformedURLException e) { }

        return url;
	}

	@Override
	protected DomXMLParser<CardCvv2Response> getParser() {
		return new CardCVV2XMLParser();
	}

}
