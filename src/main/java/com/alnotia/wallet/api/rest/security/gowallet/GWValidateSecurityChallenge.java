/*
 * Checks a security question and answer against the server with ValidateSecurityQuestionCall and
 * reports the result as a status code only. A 204, 401 or 403 is set here as a literal code, and
 * every other code is copied from the validation call. No response body is kept, and the
 * connection is closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.ValidateSecurityQuestionCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWValidateSecurityChallenge extends TransactionalApiCall<Null> {

	private static final long serialVersionUID = 257362679065530679L;

	private final int hash;
	private final String question;
	private final String answer;

	public GWValidateSecurityChallenge(String question, String answer) {
		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(question).append(":").append(answer);
		// Hash of the key, question and answer joined by colons, e.g.
		// "GW_VALIDATE_QUESTION:Pet?:Rex".
		hash = b.toString().hashCode();
		this.question = question;
		this.answer = answer;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "GW_VALIDATE_QUESTION";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		validateChallenge(context);
	}

	private void validateChallenge(Context context) throws BHNException, IOException {
		ValidateSecurityQuestionCall apiCall = new ValidateSecurityQuestionCall(question, answer);
		try {
			apiCall.send(context);
			switch (apiCall.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				setResponseCode(HttpURLConnection.HTTP_NO_CONTENT);
				break;
			// A 401 or 403 is set by value, so this call carries the same code the validation call
			// returned.
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				setResponseCode(HttpURLConnection.HTTP_FORBIDDEN);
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
