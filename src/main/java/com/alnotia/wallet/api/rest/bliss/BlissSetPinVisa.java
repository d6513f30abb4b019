/*
 * Sends a request to set a card PIN as a POST call with a security token, and reads the reply with
 * a parser that fills nothing beyond the security token. The hash given to the superclass is
 * derived from the PIN alone, so two calls carrying the same PIN get equal hashes.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.SimpleBlissXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class BlissSetPinVisa extends BlissApiCall.POST<BlissXMLResponse> {
    private static final long serialVersionUID = -4246833236276368469L;
    public static final String PARAM_CARD_PIN = "card.pin";

    protected BlissSetPinVisa(int hash) {
        super(hash);
    }

    /**
     * params is kept by reference as the request body. A map without a card.pin entry still works
     * here, because the null is concatenated as the text "null" before hashing.
     */
    public BlissSetPinVisa(Map<String, String> params, String securityToken) {
        super(createHash(params.get(PARAM_CARD_PIN)));
        this.params = params;
        token = securityToken;
    }

    /**
     * Prefixing the PIN with the call key keeps this hash apart from hashes built the same way by
     * other calls.
     */
    private static int createHash(String pin) {
        String hash =  "BLISS_SET_PIN_VISA:" + pin;
        return hash.hashCode();
    }

    @Override
    public String getKey() {
        return "BLISS_SET_PIN_VISA";
    }

    @Override
    protected DomXMLParser<BlissXMLResponse> getParser() {
        return new SimpleBlissXMLParser();
    }

    @Override
    protected URL getURL() {
        // A malformed literal would be swallowed here, and the method would return null.
        URL url = null;
        try {
            url = new URL("https://api.example/v1/bliss/setCardPIN");
        } catch (MalformedURLException ex) {}

        return url;
    }
}
