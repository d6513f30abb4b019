/*
 * Builds the GET request that asks how many bags hold a given card number, with BagCount as its
 * response type. AddCardCall uses that count to refuse a card that is already in a bag.
 */
package com.alnotia.wallet.api.rest.bag;

import com.alnotia.wallet.api.gson.bag.BagCount;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class QueryBagByCardCall extends RestApiCall.GET<BagCount>
{
	private static final long serialVersionUID = -6456776355936272641L;

	private String            cardNumber;

	public QueryBagByCardCall (final String cardNumber)
	{
		super (createHash (cardNumber));
		this.cardNumber = cardNumber;
	}

	@Override
	public String getKey ()
	{
		return "QUERY_BAG_BY_CARD_URL";
	}

	/**
	 * "QUERY_BAG_BY_CARD_URL:" plus the number, so calls for the same card number share one value.
	 */
	private static int createHash (final String cardNumber)
	{
		final String hashStr = "QUERY_BAG_BY_CARD_URL:" + cardNumber;
		return hashStr.hashCode ();
	}

	@Override
	protected URL getURL ()
	{
		try
		{
			String url = "https://api.wallet.example/v1/getBagCount?cardNumber={cardNumber}";

			// cardNumber must be non-null, as String.replace throws on a null replacement. The
			// number goes into the query exactly as given.
			url = url.replace("{cardNumber}", this.cardNumber);

			return (new URL (url));
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace ();
			return (null);
		}
	}

	@Override
	protected Type getResponseType ()
	{
		return (BagCount.class);
	}
}
