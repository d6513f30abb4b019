/*
 * Removes a card from the user's bag. GetBagCall reads the bag, creating one if none exists, then
 * the card is taken out of the returned Bag and the whole bag is written back with PutBagCall.
 * Only a 200 or 201 from GetBagCall leads to the write; any other code is passed on and nothing is
 * sent.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bag.PutBagCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RemoveCardCall extends TransactionalApiCall<Bag>
{
	private static final long serialVersionUID = 6399158986420384184L;

	/**
	 * Built from "REMOVE_CARD:" plus the card number, so calls for the same number share it
	 * through hashCode.
	 */
	private final int         hash;
	private final Card        card;

	public RemoveCardCall (Card card)
	{
		// getKey is called before card is set, which is fine only while it returns a constant.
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
		return "REMOVE_CARD";
	}

	@Override
	public void send (Context context) throws IOException, BHNException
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
					bag.removeCard (card);

					updateCall = new PutBagCall (bag);
					updateCall.send (context);
					// The PUT's outcome, not the bag read, is handed to this call.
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

			// Disconnected only if the PUT was created, which happens only on the 200 or 201 path.
			if (updateCall != null) updateCall.disconnect ();
		}
	}
}
