/*
 * Reads the logged-in user's login account with ReadLoginAccountCall and exposes it as this call's
 * LoginAccount response. On 200 the read result is taken over through setResponse. Any other
 * status is only copied, and the connection is closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.security.LoginAccount;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.ReadLoginAccountCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetLoginAccount extends TransactionalApiCall<LoginAccount> {

	private static final long serialVersionUID = -4896582578153918311L;
	private final int hash;

	public GetLoginAccount(String personId, String loginAccountId) {
		StringBuilder b = new StringBuilder();
		b.append("GO_WALLET_GET_LOGIN_FROM_PERSON").append(":").append(personId);
		// The hash is built from the fixed key and personId, e.g.
		// "GO_WALLET_GET_LOGIN_FROM_PERSON:42".
		hash = b.toString().hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "GO_WALLET_GET_LOGIN_FROM_PERSON";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		readAccount(context);
	}

	private void readAccount(Context context) throws BHNException, IOException {
		// The read request is built with no arguments.
		ReadLoginAccountCall apiCall = new ReadLoginAccountCall();
		try {
			apiCall.send(context);
			switch (apiCall.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				setResponse(apiCall);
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
