/*
 * Maps the Facebook login failure statuses to specific exceptions and passes every other status to
 * LoginProcessor's handling.
 */
package com.alnotia.wallet.api.rest.facebook;

import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.gowallet.LoginProcessor;

import java.net.HttpURLConnection;

public class FacebookLoginProcessor extends LoginProcessor {
	@Override
	public void handleResponseError(int responseCode, String responseError) throws BHNException {
		// A 404 and a 401 both mean the Facebook login failed. A 403 means the account is
		// disabled.
		switch (responseCode) {
		case HttpURLConnection.HTTP_NOT_FOUND :
		case HttpURLConnection.HTTP_UNAUTHORIZED:
			throw BHNException.newFacebookLoginError();
			
		case HttpURLConnection.HTTP_FORBIDDEN:
			throw BHNException.newAccountDisabledError();
			
		default:
			super.handleResponseError(responseCode, responseError);
		}
	}
}
