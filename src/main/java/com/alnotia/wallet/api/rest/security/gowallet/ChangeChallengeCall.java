/*
 * Replaces the user's security challenge with a new question and answer by chaining calls: it
 * fetches the current questions, removes the first one if any exist, then adds the new pair. Each
 * step runs only when the previous one returned its success code (200 for the fetch, 204 for the
 * removal). Otherwise the failing call's status is copied here through setResponseCode and the
 * chain stops. Every sub-call is disconnected in a finally block, so its connection is released
 * even when a step throws.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.security.AddChallengeCall;
import com.alnotia.wallet.api.rest.security.GetSecurityChallengeQuestions;
import com.alnotia.wallet.api.rest.security.RemoveChallengeCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ChangeChallengeCall extends TransactionalApiCall<Null> {
	private static final long serialVersionUID = 3389575015524280641L;
	private final String question;
	private final String answer;
	/**
	 * Computed once from the key, question and answer, e.g. "CHANGE_CHALLENGE:Pet?:Rex", so two
	 * calls with the same pair share a hash code.
	 */
	private final int hash;

	public ChangeChallengeCall(String question, String answer) {
		this.question = question;
		this.answer = answer;

		StringBuilder b = new StringBuilder();
		b.append(getKey()).append(":").append(question).append(":").append(answer);
		hash = b.toString().hashCode();

	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "CHANGE_CHALLENGE";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		getSecurityChallenges(context);
	}

	public void getSecurityChallenges(Context context) throws IOException, BHNException {

		GetSecurityChallengeQuestions getQuestionsCall = new GetSecurityChallengeQuestions();
		try {
			getQuestionsCall.send(context);

			switch (getQuestionsCall.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:

				String[] questions = getQuestionsCall.getResponse();
				// An empty list means no challenge is set, so the add step runs directly; only the
				// first returned question is removed.
				if (questions.length > 0) {
					// the existing challenge is removed before the new one is added
					removeChallenge(context, questions[0]);
				} else {
					addChallenge(context);
				}
				break;
			default:
				setResponseCode(getQuestionsCall);
			}
		} finally {
			getQuestionsCall.disconnect();
		}
	}

	private void removeChallenge(Context context, String question) throws IOException, BHNException {
		RemoveChallengeCall apiCall = new RemoveChallengeCall(question);
		try {
			apiCall.send(context);

			switch (apiCall.getResponseCode()) {
			case HttpURLConnection.HTTP_NO_CONTENT:
				addChallenge(context);
				break;
			default:
				setResponseCode(apiCall);
			}
		} finally {
			apiCall.disconnect();
		}
	}

	private void addChallenge(Context context) throws IOException, BHNException {
		AddChallengeCall apiCall = new AddChallengeCall(question, answer);
		try {
			apiCall.send(context);
			// The add call's outcome, whatever its code, is handed to setResponse, as no status
			// check is made at this step.
			setResponse(apiCall);
		} finally {
			apiCall.disconnect();
		}
	}
}
