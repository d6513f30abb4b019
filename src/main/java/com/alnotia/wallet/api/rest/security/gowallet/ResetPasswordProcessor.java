package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * This is used for reset password process. The API call will return 204 if the email
 * specified is a valid E-Mail associated with an account
 * otherwise it will return 401
 *
 */
public class ResetPasswordProcessor extends SimpleProcessor {

	/**
	 * 204 is the only success code and needs no body to be read. 401 means no account has this
	 * email. Any other code goes to the shared error handling.
	 */
	@Override
	protected void handleResponse(Context context, ApiCall<?> apiCall, Bundle extraResult) throws IOException, BHNException {

		switch (apiCall.getResponseCode()) {
		
        case HttpURLConnection.HTTP_NO_CONTENT:
            break;
        case HttpURLConnection.HTTP_UNAUTHORIZED:
        	throw BHNException.newNoEmailExistsError();
        default:
            handleResponseError(apiCall.getResponseCode(), apiCall.getResponseError());
            break;
        }
	}
}
