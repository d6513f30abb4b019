/*
 * Wraps one ConvertToGoWalletCall in a transactional call. send builds the inner POST from the
 * stored password and sends it, then copies either its response or just its status code onto this
 * call.
 */
package com.alnotia.wallet.api.rest.facebook.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.facebook.ConvertToGoWalletCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class SwitchToGoWalletCall extends TransactionalApiCall<Null> {

	private static final long serialVersionUID = 2549438828355447841L;

	private final int hash;
	private final String password;

	public SwitchToGoWalletCall(String password) {
		this.password = password;
		// Unlike the inner call, this hash includes the password. For password "abc" it is
		// "SWITCH_TO_GO_WALLET_ACCOUNT:abc".hashCode().
		this.hash = (getKey() + ":" + password).hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "SWITCH_TO_GO_WALLET_ACCOUNT";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		convertToGoWallet(context);
	}

	private void convertToGoWallet(Context context) throws IOException, BHNException {
		ConvertToGoWalletCall call = new ConvertToGoWalletCall(password);
		try {
			call.send(context);

			switch (call.getResponseCode()) {
			// Only 204 No Content counts as success. Any other status is recorded through
			// setResponseCode for the caller to check.
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponse(call);
				break;

			default:
				setResponseCode(call);
				break;
			}
		} finally {
			// Runs even when send throws, so the inner connection is released on every path.
			call.disconnect();
		}
	}
}
