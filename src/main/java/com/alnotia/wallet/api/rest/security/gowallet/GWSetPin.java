/*
 * Sets the user's PIN with one SetPinCall. On 204 its result is taken over through setResponse.
 * For every outcome its status code is then copied onto this call, so the code is set even when
 * the request failed.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.SetPinCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWSetPin extends TransactionalApiCall<Null> {
	private static final long serialVersionUID = 3512332743737028180L;
	private final String pin;
	private final int hash;

	public GWSetPin(String pin) {
		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(pin);
		hash = b.toString().hashCode();
		this.pin = pin;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "GW_SET_PIN";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		SetPinCall setPinCall = new SetPinCall(pin);
		try {
			setPinCall.send(context);
			switch (setPinCall.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponse(setPinCall);
				break;
			default:
			}
			// This runs after the switch for all codes, so on success it follows setResponse.
			setResponseCode(setPinCall.getResponseCode());
		} finally {
			setPinCall.disconnect();
		}

	}

}
