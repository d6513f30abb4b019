/*
 * Replaces one card in the server-side bag with the given card object. It reads the bag, swaps the
 * card in at the same position, puts the bag back and stores it as the session bag. The card
 * number is marked Completed in BalanceRefreshManager only after that put; a read other than 200
 * or 201 copies the GET's code and changes nothing.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bag.PutBagCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BalanceRefreshManager;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UpdateCardCall extends TransactionalApiCall<Bag> {

	private static final long serialVersionUID = 1657570318646345330L;
	/**
	 * Derived from "UPDATE_CARD:" plus the card number, so calls for the same number hash alike.
	 */
	private final int hash;
	
	private final Card card;

	public UpdateCardCall(Card card) {

		this.hash = (this.getKey() + ":" + card.cardNumber).hashCode();
		this.card = card;

	}


	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public String getKey() {
		return "UPDATE_CARD";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {

		GetBagCall getBagCall = new GetBagCall();
		PutBagCall bagCall = null;

		try {

			getBagCall.send(context);

			switch (getBagCall.getResponseCode()) {

				case HttpURLConnection.HTTP_OK:
				case HttpURLConnection.HTTP_CREATED:

					Bag bag = getBagCall.getResponse();

					Card pCard = bag == null ? null : bag.getCard(this.card.cardNumber);

					// If no bag was read or it has no card with this number, nothing is sent, no
					// response is set and the card is not marked Completed.
					if (pCard != null) {

						int cardIndex = bag.details.cards.indexOf(pCard);
						bag.details.cards.set(cardIndex, this.card);

						bagCall = new PutBagCall(bag);
						bagCall.send(context);

						// The PUT's response is taken whatever its status code, and the session
						// then stores this locally edited bag, not one read back from the server.
						this.setResponse(bagCall);

						if (bag != null){
							BHNStorage.storeSessionBag(bag);
						}
						BalanceRefreshManager.getManager().balanceInquiryRequestedCards.put( this.card.cardNumber, "Completed" );

					}

					break;

				default:
					this.setResponseCode(getBagCall);
					break;

			}

		} finally {

			// Both connections are released even if a send throws; bagCall is still null when no
			// PUT was made.
			getBagCall.disconnect();

			if (bagCall != null) {	bagCall.disconnect(); }
		}

	}

}
