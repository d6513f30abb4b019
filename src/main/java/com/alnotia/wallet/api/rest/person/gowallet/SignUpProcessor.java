/*
 * Sorts a sign-up call by its status code. 200 and 204 succeed, 403 means the account already
 * exists, and any other status goes to the inherited handleResponseError.
 */
package com.alnotia.wallet.api.rest.person.gowallet;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.rest.BaseProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SignUpProcessor extends BaseProcessor {
	@Override
	protected void handleResponse(Context context, ApiCall<?> call, Bundle result) throws IOException, BHNException {
		switch (call.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_NO_CONTENT:
			// success: result Bundle is left unset
			break;
			
		case HttpURLConnection.HTTP_FORBIDDEN:
			// The server's error text goes into the exception.
			throw BHNException.newAccountAlreadyExistsError(call.getResponseError());

		default:
			handleResponseError(call.getResponseCode(), call.getResponseError());
			break;
		}
	}
}
