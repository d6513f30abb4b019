/*
 * Registers a new account through GWSignUp with a username, a password, an email-subscription flag
 * and optional Facebook details. On 204 the user token is taken from the response headers first,
 * and then the sign-up result is handed to setResponse. Any other status is only copied here. The
 * connection is closed in a finally block whether or not a step throws.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.security.LoginResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.GWSignUp;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWSignUpCall extends TransactionalApiCall<LoginResponse> {

	private static final long serialVersionUID = -320034669624710257L;
	private final int hash;
	private final String username;
	private final String password;
	private final boolean isEmailSubscribed;
	private final FacebookInfo info;

	public GWSignUpCall(String username, String password, boolean isEmailSubscribed, FacebookInfo info) {
		StringBuilder b = new StringBuilder();
		b.append("GO_WALLET_SIGN_UP").append(":").append(username).append(":").append(password);
		// Only the fixed key, the username and the password go into the hash; the subscription
		// flag and the Facebook details do not.
		hash = b.toString().hashCode();
		this.username = username;
		this.password = password;
		this.isEmailSubscribed = isEmailSubscribed;
		this.info = info;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "GO_WALLET_SIGN_UP";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		signUp(context);
	}

	private void signUp(Context context) throws IOException, BHNException {
		GWSignUp signUp = new GWSignUp(this.username, this.password, this.isEmailSubscribed, this.info);
		try {
			signUp.send(context);
			switch (signUp.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				signUp.setUserTokenFromResponseHeader(context);
				setResponse(signUp);
				break;
			default:
				setResponseCode(signUp);
			}
		} finally {
			signUp.disconnect();
		}
	}

}
