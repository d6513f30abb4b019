/*
 * Handles results of bag calls. On success it keeps the returned Bag in BHNStorage when the bag is
 * complete, then asks the application to update its product lines. On error it turns a 409 into a
 * card-already-exists exception and leaves other codes to the base processor.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.GoWalletApplication;
import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UpdateBagProcessor extends SimpleProcessor
{

	@Override
	protected void handleSuccsses(Context context, ApiCall<?> apiCall, Bundle bundle) throws IOException, BHNException
	{
		// Base success handling runs before the bag is read or stored.
		super.handleSuccsses(context, apiCall, bundle);

		// Unchecked cast: the call must produce a Bag or null, or assigning the response below
		// throws ClassCastException.
		ApiCall<Bag> getBagCall = (ApiCall<Bag>)apiCall;
		Bag bag = getBagCall.getResponse();

		// The bag id and session bag are stored only when all four parts are present. For example,
		// a bag missing details is not stored, but product lines are still updated below.
		if((bag != null) &&
				(bag.details != null) &&
				(bag.entityId != null) &&
				(bag.summary != null))
		{
			BHNStorage.storeBagId(context, bag.getEntityId());
			BHNStorage.storeSessionBag(bag);
		}

		((GoWalletApplication)(context.getApplicationContext())).updateProductLines();
	}

	@Override
	public void handleResponseError (final int responseCode, final String responseError) throws BHNException
	{
		switch (responseCode)
		{
			case (HttpURLConnection.HTTP_CONFLICT):
				// A 409, such as the one AddCardCall sets when the card is already in a bag,
				// becomes newCardAlreadyExistsError.
				throw BHNException.newCardAlreadyExistsError ();

			default:
				// All other codes keep the base processor's handling.
				super.handleResponseError (responseCode, responseError);
		}
	}

}
