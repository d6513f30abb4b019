/*
 * Logs the user in through GWLogin with a username and password, or with Facebook details when
 * they are given. On 204 the login's result is handed to setResponse and
 * setUserTokenFromResponseHeader is called with the context. Any other code is only copied here.
 * The connection is closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.security.LoginResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.GWLogin;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWLoginCall extends TransactionalApiCall<LoginResponse> {

	private static final long serialVersionUID = -320034669624710257L;
	private final int hash;
	private final String username;
	private final String password;
	private final FacebookInfo facebookInfo;

	public GWLoginCall(String username, String password, FacebookInfo info) {
		StringBuilder b = new StringBuilder();
		b.append("GO_WALLET_LOGIN").append(":").append(username).append(":").append(password);
		// The hash covers the fixed login key, the username and the password, but not the Facebook
		// details.
		hash = b.toString().hashCode();
		this.username = username;
		this.password = password;
		this.facebookInfo = info;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		// The key depends on whether Facebook details were passed: a null info gives
		// "GO_WALLET_LOGIN", any other gives the Facebook key.
		return facebookInfo != null ? "APP_LOGIN_FACEBOOK" : "GO_WALLET_LOGIN";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		Login(context);
	}

	private void Login(Context context) throws IOException, BHNException {
		GWLogin login = new GWLogin(this.username, this.password, this.facebookInfo);
		try {
			login.send(context);
			switch (login.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponse(login);
				login.setUserTokenFromResponseHeader(context);
				break;
			default:
				setResponseCode(login);
			}
		} finally {
			login.disconnect();
		}
	}
}
