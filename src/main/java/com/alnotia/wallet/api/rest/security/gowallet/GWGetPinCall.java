/*
 * Checks whether the user has a PIN by sending GetPinCall and turning its status into a Boolean
 * response. A 204 gives true and any other code gives false; in both cases the code itself is also
 * copied onto this call.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.GetPinCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWGetPinCall extends TransactionalApiCall<Boolean> {

	private static final long serialVersionUID = 3512332743737028180L;
	private final int hash;

	public GWGetPinCall() {
		// The call takes no parameters, so every instance gets the hash of the fixed key.
		hash = getKey().hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "APP_GW_GET_PIN";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		getPin(context);
	}

	private void getPin(Context context) throws IOException, BHNException {
		GetPinCall getPinCall = new GetPinCall();
		try {
			getPinCall.send(context);
			switch (getPinCall.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponseCode(getPinCall);
				response = true;
				break;
			default:
				setResponseCode(getPinCall);
				response = false;
			}
		} finally {
			getPinCall.disconnect();
		}
	}
}
