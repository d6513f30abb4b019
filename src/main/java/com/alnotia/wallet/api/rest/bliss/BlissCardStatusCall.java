/*
 * Fetches a card's status with a GET whose query carries the card number, the expiration and a
 * fixed channel id, and parses the reply with CardStatusXMLParser. No token is set.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardStatusResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardStatusXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;

public class BlissCardStatusCall extends BlissApiCall.GET<CardStatusResponse> {

    private static final long serialVersionUID = -8575354558966384971L;
    
    private final String cardNumber;
    private final String cardExpiration;
    
    private static int createHash(String cardNumber, String expiration) {
        // Both values enter the hash, so the same number with a different expiration hashes
        // differently.
        return ("BLISS_GET_CARD_STATUS" + ":" + cardNumber + ":" + expiration).hashCode();
    }

    public BlissCardStatusCall(String cardNumber, String cardExpiration) {
        super(createHash(cardNumber, cardExpiration));
        this.cardNumber = cardNumber;
        this.cardExpiration = cardExpiration;
    }

    @Override
    public String getKey() {
        return "BLISS_GET_CARD_STATUS";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            // replace binds tighter than +, so it acts on the query literal alone before the
            // pieces are joined: number N and expiration E give
            // ...?card.number=N&card.expiration=E&channel.id=EWALLET. The values are not
            // URL-encoded, and a null value throws NullPointerException.
            String urlString = "https://api.cardhub.example" +
                    "/v1/bliss/cardStatus" +
                    "?card.number={card.number}&card.expiration={card.expiration}&channel.id=EWALLET"
                       .replace("{card.number}", this.cardNumber)
                       .replace("{card.expiration}", this.cardExpiration);

            url = new URL(urlString);
        }
        catch (MalformedURLException e) { }
        return url;
    }

    @Override
    protected DomXMLParser<CardStatusResponse> getParser() {
        return new CardStatusXMLParser();
    }

}
