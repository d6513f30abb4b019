/*
 * Performs the same account lookup and in-place Card updates as AddCardNoQueryCall, then hands the
 * card to AddCardCall, so it is added only if no bag already holds it. Depending on the lookup,
 * the card gets ALWAYS with its account id and balance, NEVER, or MAYBE, and each path ends in
 * addCard. AddCardCall's outcome, including its 409 for a card already in a bag, is passed to this
 * call through setResponse.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.account.AccountInformation;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.account.LookupAccountCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Looks up the card's account and balance, then adds the card through {@link AddCardCall}.
 */
public class AddListedRetailerCardCall extends TransactionalApiCall<Bag>
{

	private static final long 	serialVersionUID = 3807810093676808743L;
	/**
	 * Built from "ADD_CARD:" plus the card number, the same string AddCardCall builds, so for one
	 * card number both classes return the same hashCode.
	 */
	private final int  			hash;
	private final Card 			card;
	private 		String 		personId;

	public AddListedRetailerCardCall(Card card)
	{
		// getKey is called before card is assigned, which works because it returns a constant.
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
	public void send (Context context) throws BHNException, IOException
	{
		LookupAccountCall lookupAccount = new LookupAccountCall (card);

		try
		{
			lookupAccount.send(context);

			// A non-null message means the lookup failed, and the response code is then ignored.
			String appError = lookupAccount.getResponseErrorMessage();
			if (appError != null) // the lookup failed
			{
				card.setRetrieveBalanceType(Card.RetrieveBalanceType.MAYBE, context);
				addCard (context);
			}
			else // response from server
			{
				switch (lookupAccount.getResponseCode())
				{
					case HttpURLConnection.HTTP_OK: // 200
						// Card fetched from server, set information
						AccountInformation accountInformation = lookupAccount.getResponse();
						if (accountInformation != null) // account found, balance available
						{
							// Cast directly, so send needs the GoWalletApplication object itself
							// as its context on this path; any other Context throws
							// ClassCastException.
							Tracker tracker = ((GoWalletApplication)(context)).getTracker(GoWalletApplication.TrackerName.APP_TRACKER);
							String brand = String.format("Added %s", card.brandName);
							// Boolean.parseBoolean gives true only for "true" in any letter case.
							// Null or other text counts as not stale and logs Success.
							if(Boolean.parseBoolean(accountInformation.isBalanceStale))
							{
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("Add card balance status")
										.setAction(brand)
										.setLabel("Stale")
										.build());
							}
							else
							{
								tracker.send(new HitBuilders.EventBuilder()
										.setCategory("Add card balance status")
										.setAction(brand)
										.setLabel("Success")
										.build());
							}

							card.accountId = accountInformation.getEntityId();
							card.setBalance(accountInformation.balance);
							// ALWAYS is set only when the lookup returned account data along with
							// the 200.
							card.setRetrieveBalanceType(Card.RetrieveBalanceType.ALWAYS, context);
						} else {  // no account information returned
							card.setRetrieveBalanceType(Card.RetrieveBalanceType.NEVER, context);
						}
						addCard(context);
						break;
					case HttpURLConnection.HTTP_NO_CONTENT: // 204
					case HttpURLConnection.HTTP_BAD_REQUEST: // 400
					case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
						// No balance can be retrieved for this card, just add it to bag without balance
						card.setRetrieveBalanceType(Card.RetrieveBalanceType.NEVER, context);
						addCard(context);
						break;
					default:
						// Codes not listed above, for example 404, are treated like a failed
						// lookup.
						card.setRetrieveBalanceType(Card.RetrieveBalanceType.MAYBE, context);
						addCard(context);
						break;
				}
			}

		}
		finally
		{
			// Closed even if AddCardCall throws, because addCard runs inside the try.
			lookupAccount.disconnect ();
		}
	}

	/**
	 * AddCardCall runs its own bag-count query, bag read and bag write, and disconnects those
	 * sub-calls itself. Here only the AddCardCall is disconnected.
	 */
	private void addCard (Context context) throws IOException, BHNException
	{
		final AddCardCall apiCall = new AddCardCall (card);

		try
		{
			apiCall.send (context);
			// Skipped when send throws. The exception then propagates after the disconnect.
			setResponse(apiCall);
		}
		finally
		{
			apiCall.disconnect ();
		}


	}
}
