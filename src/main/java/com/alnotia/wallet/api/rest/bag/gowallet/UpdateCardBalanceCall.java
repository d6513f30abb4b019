/*
 * Refreshes one card's balance from the account service and saves the result into the session bag
 * and the server-side bag. send chooses a route from the card's state: a direct account read when
 * the card has an account id and type ALWAYS, or a product-line account lookup when the type is
 * MAYBE; any other card is left alone. Fresh balances and balance-type changes are saved through
 * updateBagCall, which puts the whole session bag to the server and reads it back. Each route of
 * send ends by marking the card number Completed in BalanceRefreshManager.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.account.AccountInformation;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.account.LookupAccountCall;
import com.alnotia.wallet.api.rest.account.ReadAccountInformationCall;
import com.alnotia.wallet.api.rest.bag.PutBagCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.BalanceRefreshManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UpdateCardBalanceCall extends TransactionalApiCall<Bag> {
	
	private static final long serialVersionUID = -6242412575642405394L;
	/**
	 * Fixed at construction from the call key and the card number, so any two instances for the
	 * same card number return the same value, e.g. the hash of "UPDATE_CARD_BALANCE:1234" for card
	 * 1234.
	 */
	private final int hash;
	
	/**
	 * The caller's card object: send changes its balance, account id and balance type in place,
	 * and updateBagCall puts this same object into the session bag.
	 */
	private final Card card;
	/**
	 * May be null; it is read only on the MAYBE route, where null skips the lookup.
	 */
	private final ProductLine productLine;

	public UpdateCardBalanceCall(Card card, ProductLine pl) {

		// getKey returns a constant and reads no field, so it can run before the fields are set; a
		// null card throws NullPointerException here.
		this.hash = (this.getKey() + ":" + card.cardNumber).hashCode();
		this.card = card;
		this.productLine = pl;
	}


	@Override
	public int hashCode() {
		return this.hash;
	}

	@Override
	public String getKey() {
		return "UPDATE_CARD_BALANCE";
	}

    /**
     *
     * Updates the card's balance, reading it by account id when the card has one,
     * or looking the account up by product line otherwise.
     *
     *
     * @param context
     * @throws IOException - standard exception
     * @throws BHNException - standard exception
     */
    @Override
    public void send(final Context context) throws IOException, BHNException {

        // The context must be the GoWalletApplication instance itself, or this cast throws
        // ClassCastException before any request is made and before the card is marked Completed.
        Tracker tracker = ((GoWalletApplication)context).getTracker(GoWalletApplication.TrackerName.APP_TRACKER);

        // Event action naming the brand, e.g. "Updated X" for brand name X.
        final String action = String.format("Updated %s", card.brandName);

        // Both an account id and type ALWAYS are required; a card with ALWAYS but no account id
        // falls to the MAYBE test and, failing that, is only marked Completed.
        if (card.accountId != null && card.getBalanceType(context) == Card.RetrieveBalanceType.ALWAYS) {

            ReadAccountInformationCall apiCall = new ReadAccountInformationCall(card.getAccountId());

            try {

                apiCall.send(context);

                int responseCode = apiCall.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    AccountInformation accountInformation = apiCall.getResponse();

                    // A 200 with no body, or with isBalanceStale parsing as true, leaves the
                    // balance unchanged and puts no bag. parseBoolean is true only for "true" in
                    // any case, so null or other text counts as fresh.
                    if (accountInformation == null || Boolean.parseBoolean(accountInformation.isBalanceStale) == true) {
                        // Only a non-null body sends the Stale event; a null body flags the
                        // session card the same way without an event.
                        if (accountInformation != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Update card balance status").setAction(action).setLabel("Stale").build());
                            // Only the session copy of the card, if the session bag holds it, is
                            // flagged stale; no bag is sent.
                            Bag bag  = BHNStorage.getSessionBag();    // need to set this card to stale
                            Card tempCard = bag == null ? null : bag.getCard(this.card.cardNumber);
                            if (tempCard != null) tempCard.hasStaleBalance = true;
                        }
                        else {

                            Bag bag  = BHNStorage.getSessionBag();    // need to set this card to stale
                            Card tempCard = bag == null ? null : bag.getCard(this.card.cardNumber);
                            if (tempCard != null) tempCard.hasStaleBalance = true;

                        }


                    } else {

                        tracker.send(new HitBuilders.EventBuilder().setCategory("Update card balance status").setAction(action).setLabel("Success").build());

                        // accountInformation is non-null here because the null case took the stale
                        // branch above.
                        card.setBalance(accountInformation.balance);

                        // Saves the card into the session bag and puts the bag; this may set this
                        // call's response and response code.
                        this.updateBagCall(context);

                    }

                    // Runs after updateBagCall, so the final response code is the read call's 200
                    // and replaces any code the bag calls set, while a response set by
                    // updateBagCall stays.
                    this.setResponseCode(apiCall);

                } else {

                    // With an error message, only the code is copied. With no message and no body,
                    // the card is set to NEVER and saved through updateBagCall. With a body but no
                    // message, nothing is changed and no code is copied.
                    String errorMessage = apiCall.getResponseErrorMessage();

                    if (errorMessage != null && errorMessage.length() > 0) {
                        this.setResponseCode(apiCall);
                    } else if (apiCall.getResponse() == null) {
                        card.setRetrieveBalanceType(Card.RetrieveBalanceType.NEVER, context);
                        this.updateBagCall(context);
                        this.setResponseCode(apiCall);
                    }

                }
            } finally {
                // Runs on success, failure and exceptions alike, so the refresh manager sees this
                // card as finished, and the connection is released even when send threw.
                BalanceRefreshManager.getManager().balanceInquiryRequestedCards.put( this.card.cardNumber, "Completed" );
                apiCall.disconnect();
            }

        } else if (card.getBalanceType(context) == Card.RetrieveBalanceType.MAYBE) {

            if (this.productLine != null) {

                // Set on the card before the card is handed to LookupAccountCall, and kept on the
                // card whatever the lookup returns.
                card.productLineId = this.productLine.getEntityId();

                LookupAccountCall apiCall = new LookupAccountCall(card);

                try {

                    apiCall.send(context);

                    int responseCode = apiCall.getResponseCode();

                    // A 200 with no body does not match here and falls to the final else, which
                    // sets NEVER.
                    if (responseCode == HttpURLConnection.HTTP_OK && apiCall.getResponse() != null) {

                        AccountInformation accountInformation = apiCall.getResponse();

                        if (accountInformation != null && !Boolean.parseBoolean(accountInformation.isBalanceStale)) {

                            tracker.send(new HitBuilders.EventBuilder().setCategory("Update card balance status").setAction(action).setLabel("Success").build());
                            // Recording the account id and switching to ALWAYS gives the card both
                            // things the direct route checks for.
                            card.accountId = accountInformation.getEntityId();
                            card.setBalance(accountInformation.balance);
                            card.setRetrieveBalanceType(Card.RetrieveBalanceType.ALWAYS, context);
                            this.updateBagCall(context);
                        } else if (accountInformation != null){
                            // A stale lookup only sends the event: the card keeps its type, no
                            // account id is saved and no bag is put.
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Update card balance status").setAction(action).setLabel("Stale").build());
                        }

                        this.setResponseCode(apiCall);

                    } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // This branch and the final else do the same thing: any outcome other than
                        // a 200 with a body sets the card to NEVER and saves the bag.
                        card.setRetrieveBalanceType(Card.RetrieveBalanceType.NEVER, context);
                        this.updateBagCall(context);
                        this.setResponseCode(apiCall);
                    } else {
                        card.setRetrieveBalanceType(Card.RetrieveBalanceType.NEVER, context);
                        this.updateBagCall(context);
                        this.setResponseCode(apiCall);
                    }
                }
                finally {
                    BalanceRefreshManager.getManager().balanceInquiryRequestedCards.put(this.card.cardNumber, "Completed");
                    apiCall.disconnect();
                }

            } else { BalanceRefreshManager.getManager().balanceInquiryRequestedCards.put(this.card.cardNumber, "Completed"); }

        } else { BalanceRefreshManager.getManager().balanceInquiryRequestedCards.put(this.card.cardNumber, "Completed"); }

	}

	/**
	 * Writes this.card into the session bag, puts the bag, then reads it back. With no session bag
	 * it does nothing and sets no response or code. If the bag holds no card with this number, the
	 * bag is still put unchanged. A failed PUT copies the PUT's code and skips the GET.
	 */
	public void updateBagCall(Context context) throws IOException, BHNException {

		Bag bag = BHNStorage.getSessionBag();
		
		if (bag != null) {
			
			Card pCard = bag.getCard(this.card.cardNumber);
			
			if (pCard != null) {
				// Replacing at the found index keeps the card's position in the list.
				int cardIndex = bag.details.cards.indexOf(pCard);
				bag.details.cards.set(cardIndex, this.card);
			}
			
			PutBagCall bagCall = new PutBagCall(bag);
			
			// Declared before the try so the finally block can disconnect it, but only when it was
			// created.
			GetBagCall getBagCall = null;
			
			try {
				
				bagCall.send(context);

				if (bagCall.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    getBagCall = new GetBagCall();
                    getBagCall.send(context);

                    switch (getBagCall.getResponseCode()) {

                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:

                            // A 200 or 201 with no body still copies the null response and the
                            // code, but storeSessionBag is skipped.
                            bag = getBagCall.getResponse();

                            if (bag != null){
                                BHNStorage.storeSessionBag(bag);
                            }

                            this.setResponse(getBagCall);
                            this.setResponseCode(getBagCall);

                            break;

                        default:
                            // Any other GET code is copied, and the session bag is not replaced.
                            this.setResponseCode(getBagCall);
                            break;

                    }
					
				} else {
					this.setResponseCode(bagCall);
				}
				
			} finally {
				
				bagCall.disconnect();
				
				if (getBagCall != null) {
					getBagCall.disconnect();
				}
				
			}
			
		}
    }

}
