/*
 * Handles a login result on top of ValidateAccountProcessor by overriding handleResponse. A 204 is
 * accepted with nothing added to the result bundle, and any other code is passed to
 * handleResponseError.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class LoginProcessor extends ValidateAccountProcessor {
	@Override
	protected void handleResponse(final Context context, ApiCall<?> apiCall, Bundle extraResult) throws IOException,
			BHNException {
		switch (apiCall.getResponseCode()) {
		case HttpURLConnection.HTTP_NO_CONTENT:
			break;
		default:
			handleResponseError(apiCall.getResponseCode(), apiCall.getResponseError());
			break;
		}
	}
}
