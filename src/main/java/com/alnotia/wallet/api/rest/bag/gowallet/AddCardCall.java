/*
 * Adds a card to the user's bag only when no bag already holds it. send first asks
 * QueryBagByCardCall for the card's bag count. A count of zero leads to addCard, which gets or
 * creates the bag through GetBagCall, adds the card and writes the bag back with PutBagCall. A
 * nonzero count ends with a 409 code and the card number as the error, and any other query code is
 * passed on unchanged. Each sub-call is disconnected in a finally block, even when it throws.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.BagCount;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bag.PutBagCall;
import com.alnotia.wallet.api.rest.bag.QueryBagByCardCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class AddCardCall extends TransactionalApiCall<Bag>
{
	private static final long serialVersionUID = 6399158986420384184L;

	/**
	 * Built in the constructor from "ADD_CARD:" plus the card number and returned by hashCode, so
	 * two calls for the same card number hash alike.
	 */
	private final int  hash;
	private final Card card;

	public AddCardCall (Card card)
	{
		// getKey is called before card is assigned, which works only because it returns a
		// constant.
		final String hashStr = getKey () + ":" + card.cardNumber;
		this.hash = hashStr.hashCode ();

		this.card = card;
	}

	@Override
	public int hashCode ()
	{
		return hash;
	}

	@Override
	public String getKey ()
	{
		return "ADD_CARD";
	}

	@Override
	public void send (Context context) throws IOException, BHNException
	{
		final QueryBagByCardCall queryCall = new QueryBagByCardCall (card.cardNumber);

		try
		{
			queryCall.send (context);

			switch (queryCall.getResponseCode ())
			{
				case HttpURLConnection.HTTP_OK:
					final BagCount bagCount = queryCall.getResponse ();

					if (bagCount.count == 0)
					{
						addCard (context);
					}
					else
					{
						// the card is already in a bag
						setResponseCode (HttpURLConnection.HTTP_CONFLICT);
						// The card number is kept as the error text, and in this case no bag is
						// read or written.
						responseError = card.cardNumber;
					}
					break;

				default:
					setResponseCode(queryCall);
					break;
			}
		}
		finally
		{
			queryCall.disconnect ();
		}
	}

	/**
	 * Public, so it can be called directly, which skips the bag-count check. Only a 200 or 201
	 * from GetBagCall leads to the PUT, whose outcome is handed to this call through setResponse.
	 * Any other code is passed on and nothing is written.
	 */
	public void addCard (Context context) throws IOException, BHNException
	{
		final GetBagCall apiCall = new GetBagCall ();
		PutBagCall updateCall = null;

		try
		{
			apiCall.send (context);

			switch (apiCall.getResponseCode ())
			{

				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:
					final Bag bag = apiCall.getResponse ();
					bag.addCard (card);

					updateCall = new PutBagCall (bag);
					updateCall.send (context);
					setResponse (updateCall);

					break;

				default:
					setResponseCode(apiCall);
					break;
			}
		}
		finally
		{
			apiCall.disconnect ();

			// updateCall stays null when the bag read fails, so only a PUT that was actually made
			// is disconnected.
			if (updateCall != null) updateCall.disconnect ();
		}
	}
}
