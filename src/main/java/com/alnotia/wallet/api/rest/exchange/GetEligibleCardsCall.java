/*
 * Describes a GET with no parameters that fetches the user's exchange-eligible cards as
 * EligibleCards. Because there are no inputs, the hash is just the hash of the constant key, so
 * every instance shares it.
 */
package com.alnotia.wallet.api.rest.exchange;

import com.alnotia.wallet.api.gson.exchange.EligibleCards;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class GetEligibleCardsCall extends RestApiCall.GET<EligibleCards> {
	private static final long serialVersionUID = 7945709599316533494L;

	public GetEligibleCardsCall(){
		super(createHash());
	}
	/**
	 * Uses the same literal that getKey returns, so changing one without the other makes the hash
	 * and the key disagree.
	 */
	private static int createHash() {
		String key = "GET_ELIGIBLE_CARDS_URL";
		return key.hashCode();
		}

    @Override
    public String getKey() {
        return "GET_ELIGIBLE_CARDS_URL";
    }

    @Override
    protected Type getResponseType() {
        return EligibleCards.class;
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            String baseURL = "https://api.service.example/v1/user/bag/exchangeEligible";
            url = new URL(baseURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

}
