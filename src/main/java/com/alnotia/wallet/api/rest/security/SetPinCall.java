/*
 * Builds a PUT that stores a PIN. The PIN string goes into a SetPinRequest body and into the hash,
 * and the response is typed as Null. It targets the same address GetPinCall reads with GET.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.SetPinRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Set PIN call.
 *
 */
public class SetPinCall extends RestApiCall.PUT<SetPinRequest, Null> {
	private static final long serialVersionUID = 6289878716507885673L;


    public SetPinCall(String pin) {
		super(createHash(pin));

		body = new SetPinRequest();
		body.pin = pin;
	}

	private static int createHash(String pin) {
		int hash;
		
		// Uses a double colon, so PIN "1234" hashes "SET_PIN::1234".
		String hashString = "SET_PIN::" + pin;
		hash = hashString.hashCode();
		return hash;
	}

	@Override
	public URL getURL() {
		URL url = null;

    	try {
    		url = new URL("https://api.service.example/v1/user/pin");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	    return url;
	}

	@Override
	public String getKey() {
		return "SET_PIN";
	}

	@Override
	protected Type getResponseType() {
		return Null.class;
	}
}
