/*
 * Maps a 409 conflict on a profile update to an account-already-exists error carrying the server's
 * message. Every other status is left to SimpleProcessor.
 */
package com.alnotia.wallet.api.rest.person.gowallet;

import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.net.HttpURLConnection;

public class UpdateProfileProcessor extends SimpleProcessor {
	
	@Override
	public void handleResponseError(int responseCode, String responseError) throws BHNException {
		switch (responseCode) {
		case HttpURLConnection.HTTP_CONFLICT:
			throw BHNException.newAccountAlreadyExistsError(responseError);

		default:
			super.handleResponseError(responseCode, responseError);
			break;
		}
	}

}
