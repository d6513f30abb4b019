/*
 * Fetches the user's security questions with GetSecurityChallengeQuestions and exposes them as
 * this call's String[] response. On 200 the result is taken over through setResponse. On any other
 * code only the status is copied, and the connection is closed in a finally block.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.GetSecurityChallengeQuestions;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GWGetSecurityChallengeQuestionsCall extends TransactionalApiCall<String[]> {

	private static final long serialVersionUID = 3512332743737028180L;
	private final int hash;

	public GWGetSecurityChallengeQuestionsCall() {
		// The call takes no parameters, so all instances share the key's hash.
		hash = getKey().hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "APP_GET_SECURITY_QUESTIONS";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		getSecurityChallenges(context);
	}

	/**
	 * This method is public, so the fetch can also be run directly; send only delegates to it.
	 */
	public void getSecurityChallenges(Context context) throws IOException, BHNException {

		GetSecurityChallengeQuestions getQuestionsCall = new GetSecurityChallengeQuestions();
		try {
			getQuestionsCall.send(context);

			switch (getQuestionsCall.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				setResponse(getQuestionsCall);
				break;
			default:
				setResponseCode(getQuestionsCall);
			}
		} finally {
			getQuestionsCall.disconnect();
		}
	}

}
