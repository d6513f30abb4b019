/*
 * Logs in with card details: the card number, expiry month and year, and ZIP code. The map holding
 * them is posted to the eWalletLogin endpoint. The reply is parsed into a
 * CardUserLoginVersionOneResponse carrying the card id and a user token. The hash is derived from
 * the card number alone, so repeated logins with one card share a hash.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardUserLoginVersionOneResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardLoginVersionOneXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class BlissUserLoginVersionOneCall extends BlissApiCall.POST<CardUserLoginVersionOneResponse> {
    private static final long serialVersionUID = -6717769114530291253L;
    /**
     * Keys that callers put into the map passed to the constructor.
     */
    public static final String CARD_NUMBER = "card.number";
    public static final String EXPIRATION_MONTH = "card.expirymonth";
    public static final String EXPIRATION_YEAR = "card.expiryyear";
    public static final String ZIP_CODE = "person.address.zip";

    /**
     * The whole map becomes the request body. A missing card number hashes as the text "null".
     */
    public BlissUserLoginVersionOneCall(Map<String, String> blissUser) {
        super(createHash(blissUser.get(CARD_NUMBER)));
        this.params = blissUser;
    }

    private static int createHash(String cardNumber) {
        String hash =  "BLISS_LOGIN_USER_VERSION_ONE:" + cardNumber;
        return hash.hashCode();
	}

	@Override
    public String getKey() {
        return "BLISS_LOGIN_USER_VERSION_ONE";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            url = new URL("https://api.example/v1/bliss/eWalletLogin");
        } catch (MalformedURLException ex) {}        
        return url;
    }

	@Override
    protected DomXMLParser<CardUserLoginVersionOneResponse> getParser() {
        return new CardLoginVersionOneXMLParser();
    }
}
