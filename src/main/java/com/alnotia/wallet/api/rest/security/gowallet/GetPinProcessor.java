/*
 * Handles the result of a PIN lookup. A 204 or a 404 puts the call's response into the result
 * bundle under EXTRA_RESULT_ENTITY, and any other code goes to handleResponseError with the code
 * and error.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallService;
import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetPinProcessor extends SimpleProcessor {

	@Override
	protected void handleResponse(Context context, ApiCall<?> apiCall, Bundle extraResult) throws IOException,
			BHNException {
		switch (apiCall.getResponseCode()) {
		case HttpURLConnection.HTTP_NO_CONTENT:
			extraResult.putSerializable(ApiCallService.EXTRA_RESULT_ENTITY, apiCall.getResponse());
			break;
		// A 404 is treated as a normal outcome rather than an error and is stored the same way as
		// a 204.
		case HttpURLConnection.HTTP_NOT_FOUND:
			extraResult.putSerializable(ApiCallService.EXTRA_RESULT_ENTITY, apiCall.getResponse());
			break;
		default:
			handleResponseError(apiCall.getResponseCode(), apiCall.getResponseError());
			break;
		}
	}

}
