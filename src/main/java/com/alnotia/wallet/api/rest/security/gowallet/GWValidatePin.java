/*
 * Checks a PIN against the server with ValidatePinCall and reports the outcome purely as a status
 * code, with no response body. A 204 sets 204 here directly, and any other code is copied from the
 * validation call. The connection is closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.ValidatePinCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWValidatePin extends TransactionalApiCall<Null> {
	private static final long serialVersionUID = -320034669624710257L;
	private final int hash;
	private final String pin;

	public GWValidatePin(String pin) {
		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(pin);
		// Hash of "GW_VALIDATE_PIN:<pin>", computed once.
		hash = b.toString().hashCode();
		this.pin = pin;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "GW_VALIDATE_PIN";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		validatePin(context);
	}

	private void validatePin(Context context) throws BHNException, IOException {
		ValidatePinCall apiCall = new ValidatePinCall(this.pin);
		try {
			apiCall.send(context);
			switch (apiCall.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				// Success sets only the code; nothing from the validation response is kept.
				setResponseCode(HttpURLConnection.HTTP_NO_CONTENT);
				break;
			default:
				setResponseCode(apiCall);
				break;
			}
		} finally {
			apiCall.disconnect();
		}
	}
}
