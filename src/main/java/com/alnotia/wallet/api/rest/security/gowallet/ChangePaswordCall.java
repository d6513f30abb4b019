/*
 * Changes the user's password by sending a single ChangePassword request with the current and new
 * passwords. The request's response code is then copied onto this call, and the connection is
 * closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.ChangePassword;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ChangePaswordCall extends TransactionalApiCall<Null> {
	private static final long serialVersionUID = 3389575015524280641L;
	private final String currentPassword;
	private final String newPassword;
	/**
	 * Hash of "CHANGE_PASSWORD:<current>:<new>", computed once in the constructor.
	 */
	private final int hash;

	public ChangePaswordCall(String currentPassword, String newPassword) {
		this.currentPassword = currentPassword;
		this.newPassword = newPassword;
		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(currentPassword).append(":").append(newPassword);
		hash = b.toString().hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "CHANGE_PASSWORD";
	}

	private void changePassword(Context context) throws IOException, BHNException {
		ChangePassword password = new ChangePassword(currentPassword, newPassword);
		try {
			password.send(context);
			// Every status, success or error, ends up copied here through setResponseCode; no
			// response body is taken over.
			switch (password.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				setResponseCode(password);
				break;
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponseCode(password);
				break;
			default:
				setResponseCode(password);
				break;
			}
		} finally {
			password.disconnect();
		}
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		changePassword(context);
	}

}
