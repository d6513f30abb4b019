/*
 * Builds the GET request that looks up a gift-card account from a Card's number, optional product
 * line id and optional security code, and names AccountInformation as its response type. The
 * constructor derives an int from the card's accountId and passes it to the base call. getURL
 * fills the query template from the same Card at the time it runs.
 */
package com.alnotia.wallet.api.rest.account;

import com.alnotia.wallet.api.gson.account.AccountInformation;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class LookupAccountCall extends RestApiCall.GET<AccountInformation>
{
	private static final long serialVersionUID = 5250971194554668851L;

	/**
	 * Held by reference, so getURL reads the card's fields as they are when it runs, not as they
	 * were at construction.
	 */
	private final Card   card;

	public LookupAccountCall (final Card card)
	{
		super (createHash (card));
		this.card = card;
	}

	@Override
	public String getKey ()
	{
		return "LOOKUP_ACCOUNT";
	}

	/**
	 * card must be non-null. A null accountId still works and hashes the string
	 * "LOOKUP_ACCOUNT:null".
	 */
	private static int createHash (final Card card)
	{
		final String hashStr = "LOOKUP_ACCOUNT:" + card.accountId;
		return hashStr.hashCode ();
	}

	@Override
	protected URL getURL ()
	{
		try
		{
			String url = "https://api.wallet.example/v1/accounts?productLineId={productLineId}&accountNumber={accountNumber}&pin={pin}&accountType=GIFT_CARD";

			// Without a product line id, the productLineId parameter is dropped from the query.
			if (card.productLineId != null && !card.productLineId.equals ("")) url = url.replace ("{productLineId}", card.productLineId);
			else url = url.replace ("productLineId={productLineId}&", "");
			// card.cardNumber must be non-null, since String.replace throws NullPointerException
			// on a null replacement. Example: with no product line id, number 1234 and an empty
			// security code, the query ends as accountNumber=1234&accountType=GIFT_CARD.
			url = url.replace ("{accountNumber}", card.cardNumber);
			if (card.securityCode != null && !card.securityCode.equals ("")) url = url.replace ("{pin}", card.securityCode);
			else url = url.replace ("&pin={pin}", "");

			return (new URL (url));
		}
		catch (MalformedURLException ex)
		{
			// On a malformed URL the trace is printed and null is returned rather than an
			// exception.
			ex.printStackTrace ();
			return (null);
		}
	}

	@Override
	protected Type getResponseType ()
	{
		return (AccountInformation.class);
	}
}
