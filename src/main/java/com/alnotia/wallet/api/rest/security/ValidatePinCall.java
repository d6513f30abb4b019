/*
 * Builds a POST that checks a PIN. The PIN goes into the credentials field of an
 * AuthenticationRequest body and is also hashed with the key text for the superclass. The response
 * is typed as Null.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.AuthenticationRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Validate PIN call.
 *
 */
public class ValidatePinCall extends RestApiCall.POST<AuthenticationRequest, Null> {
	private static final long serialVersionUID = 6831366448107055820L;


    public ValidatePinCall(String pin) {
		super(createHash(pin));

		body = new AuthenticationRequest();
		body.credentials = pin;
	}

	private static int createHash(String pin) {
		int hash;
		
		// PIN "1234" hashes "VALIDATE_PIN:1234", which differs from SetPinCall's "SET_PIN::1234"
		// for the same PIN.
		String hashString = "VALIDATE_PIN:" + pin;
		hash = hashString.hashCode();
		return hash;
	}

	@Override
	public URL getURL() {
		URL url = null;

    	try {
    		url = new URL("https://api.service.example/v1/user/validatePin");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	    return url;
	}

	@Override
	public String getKey() {
		return "VALIDATE_PIN";
	}

	@Override
	protected Type getResponseType() {
		return Null.class;
	}
}
