/*
 * Maps Facebook login failures the same way as the class of the same name in the parent package.
 * Any other status throws an unhandled-response error instead of going to LoginProcessor.
 */
package com.alnotia.wallet.api.rest.facebook.gowallet;

import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.gowallet.LoginProcessor;

import java.net.HttpURLConnection;

public class FacebookLoginProcessor extends LoginProcessor {
	@Override
	public void handleResponseError(int responseCode, String responseError) throws BHNException {
		switch (responseCode) {
		case HttpURLConnection.HTTP_NOT_FOUND:
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw BHNException.newFacebookLoginError();

		case HttpURLConnection.HTTP_FORBIDDEN:
			throw BHNException.newAccountDisabledError();

		default:
			// Every branch throws, so this method never returns normally.
			throw BHNException.newUnhandledResponseError(responseCode, responseError);
		}
	}
}
