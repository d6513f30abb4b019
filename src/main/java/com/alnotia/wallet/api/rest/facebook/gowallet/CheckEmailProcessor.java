/*
 * Turns a 409 conflict into an account-already-exists error and leaves every other status to
 * SimpleProcessor's handling.
 */
package com.alnotia.wallet.api.rest.facebook.gowallet;

import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.net.HttpURLConnection;

public class CheckEmailProcessor extends SimpleProcessor {
	
	public static final String DISABLED = "DISABLED";
	
	@Override
	public void handleResponseError(int responseCode, String responseError) throws BHNException {
		switch (responseCode) {
		case HttpURLConnection.HTTP_CONFLICT:
			// The server's error text goes into the exception, so the caller sees the server's
			// message.
			throw BHNException.newAccountAlreadyExistsError(responseError);

		default:
			super.handleResponseError(responseCode, responseError);
			break;
		}
	}
}
