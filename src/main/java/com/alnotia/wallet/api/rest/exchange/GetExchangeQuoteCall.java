/*
 * Describes the GET that fetches an exchange quote for one card and returns it as a Card. The path
 * uses card.id, but the hash is built from card.accountId, so quotes for cards with the same
 * accountId get the same hash.
 */
package com.alnotia.wallet.api.rest.exchange;

import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class GetExchangeQuoteCall extends RestApiCall.GET<Card> {

    private static final long serialVersionUID = -7300156361522374755L;

    private final Card card;

    public GetExchangeQuoteCall(Card card) {
        super(createHash(card));
        this.card = card;
    }

    @Override
    public String getKey() {
        return "GET_QUOTE_URL";
    }

    /**
     * Example: accountId "7" gives the key "GET_QUOTE_URL:7", and the hash is that string's
     * hashCode.
     */
    private static int createHash(Card card) {
        String key = "GET_QUOTE_URL" + ":" + card.accountId;
        return key.hashCode();
    }

    @Override
    protected Type getResponseType() {
        return Card.class;
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            String baseURL = "https://api.service.example/v1/exchange/";
            baseURL = baseURL + card.id;
            url = new URL(baseURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

}
