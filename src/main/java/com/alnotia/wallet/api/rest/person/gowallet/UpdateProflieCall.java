/*
 * Saves an edited Person through one PutPersonCall. On 200 it copies that call's response; on any
 * other status it copies only the status code. The constructor lowercases the email addresses
 * before anything is sent.
 */
package com.alnotia.wallet.api.rest.person.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.person.PutPersonCall;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class UpdateProflieCall extends TransactionalApiCall<Person> {

	private static final long serialVersionUID = 3389575015524280641L;

	private final int hash;
	private final Person person;

	public UpdateProflieCall(Person person) {
		this.person = person;
		person.summary.emailAddress = person.summary.emailAddress.toLowerCase(Locale.US);
		person.details.getPreferredEmail().emailAddress = person.details.getPreferredEmail().emailAddress.toLowerCase(Locale.US);
		// The hash uses the person's entity id, so updates to the same person hash alike.
		this.hash = (getKey() + ":" + person.entityId).hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return "UPDATE_PROFILE";
	}

	@Override
	public void send(Context context) throws IOException, BHNException {
		PutPersonCall call = new PutPersonCall(person);
		try {
			call.send(context);

			switch (call.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				setResponse(call);
				break;

			default:
				setResponseCode(call);
				break;
			}
		} finally {
			// Releases the connection even when send throws.
			call.disconnect();
		}
	}

}
