/*
 * Runs GetEligibleCardsCall once per send. On HTTP 200 the parsed EligibleCards are stored through
 * BHNStorage and copied as this call's response; otherwise only the status is copied. The
 * connection is disconnected in finally.
 */
package com.alnotia.wallet.api.rest.exchange.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.exchange.EligibleCards;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.exchange.GetEligibleCardsCall;
import com.alnotia.wallet.util.BHNStorage;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetEligibleCardsForExchange extends TransactionalApiCall<EligibleCards> {
	
	private static final long serialVersionUID = -3219016578138171085L;
	
	
	@Override
	public String getKey() {
		return "GET_ELIGIBLE_CARDS";
	}
	
	@Override
	public void send(Context context) throws IOException, BHNException {
		GetEligibleCardsCall eli = new GetEligibleCardsCall();

		try {
			eli.send(context);
			switch (eli.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				EligibleCards elicards = eli.getResponse();
				BHNStorage.storeEligibleCards(elicards);
				setResponse(eli);
				break;
			default:
				// A non-200 status stores nothing, so any cards stored earlier are left untouched.
				setResponseCode(eli);
				break;
			}
		} finally {
			eli.disconnect();
		}
	}

}
