/*
 * Posts a map of card number, expiration and security code to the loginCard endpoint and parses
 * the XML reply with CardLoginXMLParser. No token is set, so no usertoken header is sent.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardLoginResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardLoginXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Bliss Login Card
 * 
 * PATH: /v1/bliss/loginCard
 *
 */
public class BlissCardLoginCall extends BlissApiCall.POST<CardLoginResponse>  {
    
    private static final long serialVersionUID = -6717769114530291253L;
    
    /**
     * Expected keys of the caller's map; only the card number is read here, to build the hash.
     */
    public static final String ATT_CARD_NUMBER = "card.number";
    public static final String ATT_CARD_EXP = "card.expiration";
    public static final String ATT_CVV2 = "card.cvv2";
    
    private static int createHash(String cardNumber) {
        return  ("BLISS_LOGIN_CARD" + ":" + cardNumber).hashCode();
    }
    
    
    
    public BlissCardLoginCall(final Map<String, String> blissCard) {
        super(createHash(blissCard.get(ATT_CARD_NUMBER)));
        // Assigned, not copied; a missing card number hashes as "BLISS_LOGIN_CARD:null".
        this.params = blissCard;
    }
    
    @Override
    public String getKey() {
        return "BLISS_LOGIN_CARD";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try { url = new URL("https://api.cardhub.example/v1/bliss/loginCard"); }
        catch (MalformedURLException e) { }

        return url;
    }

    @Override
    protected DomXMLParser<CardLoginResponse> getParser() {
        return new CardLoginXMLParser();
    }


}
