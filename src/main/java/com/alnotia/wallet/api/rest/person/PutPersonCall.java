/*
 * Sends a Person as the body of a PUT to the user endpoint and reads back a Person. Gender values
 * pass through GenderSerializer, and the hash ties the call to the person's entity id.
 */
package com.alnotia.wallet.api.rest.person;

import com.alnotia.wallet.api.gson.person.Gender;
import com.alnotia.wallet.api.gson.person.GenderSerializer;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.rest.RestApiCall;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class PutPersonCall extends RestApiCall.PUT<Person, Person> {

	private static final long serialVersionUID = -1975669759185077901L;

	public PutPersonCall(Person p) {
		// For entity id "42" the hash is "PUT_PERSON:42".hashCode(). p must be non-null because
		// getEntityId is called on it first.
		super(createHash(p.getEntityId()));
		body = p;
	}

	@Override
	protected void setupBuilder(GsonBuilder builder) {
		// Registers GenderSerializer on the supplied builder, so Gender values go through it.
		builder.registerTypeAdapter(Gender.class, new GenderSerializer());
	}

	private static int createHash(String entityId) {
		String key = getStaticKey() + ":" + entityId;
		return key.hashCode();
	}

	@Override
	public URL getURL() {
		URL url = null;
		try {
			url = new URL("https://api.walletservice.example/v1/user");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public String getKey() {
		return getStaticKey();
	}

	private static String getStaticKey() {
		return "PUT_PERSON";
	}

	@Override
	protected Type getResponseType() {
		return Person.class;
	}

}
