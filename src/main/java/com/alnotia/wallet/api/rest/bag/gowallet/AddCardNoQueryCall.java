/*
 * Runs LookupAccountCall for the card, records on the card whether and how its balance can be
 * fetched, then adds it to the bag. The Card passed in is changed in place. A 200 with account
 * data gives it the account id, the balance and ALWAYS. A 204, 400 or 500, or a 200 with no data,
 * gives NEVER. An error message or any other code gives MAYBE. Each of these paths ends in
 * addCard, which reads or creates the bag with GetBagCall and writes it back with PutBagCall.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.account.AccountInformation;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.account.LookupAccountCall;
import com.alnotia.wallet.api.rest.bag.PutBagCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Looks up the card's account and balance, then adds the card to the bag without checking
 * whether it is already in a bag.
 */
public class AddCardNoQueryCall extends TransactionalApiCall<Bag>
{

	private static final long 	serialVersionUID = -4204697299102945835L;
	/**
	 * Returned by hashCode, and built from "ADD_CARD_NO_QUERY:" plus the card number.
	 */
	private final int  			hash;
	private final Card 			card;
	private 		String 		personId;

	public AddCardNoQueryCall (Card card)
	{
		// getKey runs before card is set, which is fine only while it returns a constant.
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
		return "ADD_CARD_NO_QUERY";
	}

	@Override
	public void send (Context context) throws IOException, BHNException
	{
		LookupAccountCall lookupAccount = new LookupAccountCall (card);

		try
		{
			lookupAccount.send(context);

			// A non-null message is taken as a failed lookup, and in that case the response code
			// is never checked.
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
							// The context is cast directly to GoWalletApplication, so on this path
							// send needs the application object itself. An Activity passed as
							// context would throw ClassCastException.
							Tracker tracker = ((GoWalletApplication)(context)).getTracker(GoWalletApplication.TrackerName.APP_TRACKER);
							String brand = String.format("Added %s", card.brandName);
							// isBalanceStale is a string. "true" in any letter case sends the
							// Stale event, while null, "false" or any other text sends Success.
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

							// These updates happen before addCard, so the card already carries
							// them when it is put into the bag.
							card.accountId = accountInformation.getEntityId();
							card.setBalance(accountInformation.balance);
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
						// Any other code, for example 404, leaves balance retrieval open as MAYBE,
						// the same as a failed lookup.
						card.setRetrieveBalanceType(Card.RetrieveBalanceType.MAYBE, context);
						addCard(context);
						break;
				}
			}

		}
		finally
		{
			// addCard runs inside this try, so the lookup is disconnected even when adding the
			// card throws.
			lookupAccount.disconnect ();
		}
	}

	/**
	 * Same steps as AddCardCall.addCard. Only a 200 or 201 from GetBagCall leads to adding the
	 * card and sending the PUT, whose outcome is handed over through setResponse. Any other code
	 * is passed on and nothing is written.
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

			// updateCall is null unless the PUT was created, so only a PUT that was made gets
			// disconnected.
			if (updateCall != null) updateCall.disconnect ();
		}
	}
}
