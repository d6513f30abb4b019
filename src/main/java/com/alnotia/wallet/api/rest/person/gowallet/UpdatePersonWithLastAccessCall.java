/*
 * Chains two calls. send reads the current Person with a GET, stamps its last launch date and
 * source, then PUTs it back and takes the PUT's result as this call's response. If the read does
 * not return 200, only its status is recorded and no PUT is made. The entityId argument only feeds
 * this call's hash; the PUT's own hash uses the entity id of the Person that was read.
 */
package com.alnotia.wallet.api.rest.person.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.person.PutPersonCall;
import com.alnotia.wallet.api.rest.person.ReadPersonCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class UpdatePersonWithLastAccessCall extends TransactionalApiCall<Person> {

	private static final long serialVersionUID = 3389575015524280641L;

	private final int hash;

	public UpdatePersonWithLastAccessCall(String entityId) {
		this.hash = (getKey() + ":" + entityId).hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "UPDATE_PERSON_WITH_LAST_ACCESS";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		readPersonCall(context);
	}

	private void updatePersonCall(Context context, Person person) throws IOException, BHNException {
		PutPersonCall call = new PutPersonCall(person);
		try {
			call.send(context);
			// The PUT result becomes this call's response whatever status code it has.
			setResponse(call);
		} finally {
			call.disconnect();
		}
	}

	private void readPersonCall(Context context) throws IOException, BHNException {
		ReadPersonCall call = new ReadPersonCall();
		try {
			call.send(context);

			switch (call.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				Person person = call.getResponse();
				person.details.setLastLaunchDateToCurrentTime();
				person.details.setLastLaunchSource();
				// Runs inside the read's try block, so the read connection stays open until the
				// PUT finishes. Each call then releases its connection in its own finally block.
				updatePersonCall(context, person);
				break;

			default:
				setResponseCode(call);
				break;
			}
		} finally {
			call.disconnect();
		}
	}

}
