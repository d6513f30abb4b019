/*
 * Describes the POST that exchanges one card: it sends an ExchangeRequestInfo body and expects the
 * updated Bag back. The hash depends on the card number, while the URL path uses the card id.
 */
package com.alnotia.wallet.api.rest.exchange;

import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeRequestInfo;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ExchangeCardCall extends RestApiCall.POST<ExchangeRequestInfo, Bag> {

    private static final long serialVersionUID = 2120474730913684066L;

    private final Card exchangeCard;

    @Override
    public String getKey() {
        return "EXCHANGE_CARD_URL";
    }

    private static int createHash(Card exchangeCard) {
        String key = "EXCHANGE_CARD_URL" + ":" + exchangeCard.cardNumber;
        return key.hashCode();
    }

    public ExchangeCardCall(Card exchangeCard, ExchangeRequestInfo exchageRequestInfo) {
        super(createHash(exchangeCard));
        this.exchangeCard = exchangeCard;
        // body is a field inherited from the POST base and is what gets sent. It is set after
        // super() because the hash needs only the card.
        this.body = exchageRequestInfo;
    }

    @Override
    protected Type getResponseType() {
        return Bag.class;
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            String baseURL = "https://api.service.example/v1/exchange/";
            // The id is appended as is: id 42 gives a path ending in /exchange/42, and a null id
            // appends "null".
            baseURL = baseURL + exchangeCard.id;
            url = new URL(baseURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

}
