/*
 * Asks the server to reset the password for an email address by sending one ResetPasswordCall. On
 * 204 the reset call's result is taken over through setResponse. Any other status is only copied,
 * and the connection is closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.ResetPasswordCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWResetPasswordCall extends TransactionalApiCall<Null> {

	private static final long serialVersionUID = -2754724241031206454L;
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	private final String email;
	private final int hash;

	public GWResetPasswordCall(String email) {
		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(email);
		// Hash of "APP_RESET_PASSWORD:<email>", so resets for the same address share it.
		hash = b.toString().hashCode();
		this.email = email;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "APP_RESET_PASSWORD";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		resetPassword(context);
	}

	private void resetPassword(Context context) throws IOException, BHNException {
		// The email is the only input passed on to the request.
		ResetPasswordCall reset = new ResetPasswordCall(email);
		try {
			reset.send(context);
			switch (reset.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponse(reset);
				break;
			default:
				setResponseCode(reset);
			}
		} finally {
			reset.disconnect();
		}
	}

}
