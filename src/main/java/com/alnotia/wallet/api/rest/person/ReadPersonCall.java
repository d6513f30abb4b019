/*
 * Fetches the current user's Person with a GET to the user endpoint. The request takes no
 * parameters, so every instance has the same key and hash.
 */
package com.alnotia.wallet.api.rest.person;

import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ReadPersonCall extends RestApiCall.GET<Person> {

	private static final long serialVersionUID = 907357489327348043L;

	public ReadPersonCall() {
		super(createHash());
	}

	@Override
	public String getKey() {
		return "READ_PERSON";
	}

	private static int createHash() {
		// Must stay equal to the getKey literal so that the hash and the key describe the same
		// call.
		String key = "READ_PERSON";
		return key.hashCode();
	}

	@Override
	protected URL getURL() {
		URL url = null;
		try {
			url = new URL("https://api.walletservice.example/v1/user");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected Type getResponseType() {
		return Person.class;
	}
}
