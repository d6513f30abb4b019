/*
 * Builds a GET with no body whose response is parsed as a Boolean. The constructor takes no
 * arguments, so every instance gives the superclass the same hash of a constant string.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Check to see if the user has a PIN set.
 * 
 */
public class GetPinCall extends RestApiCall.GET<Boolean> {
	private static final long serialVersionUID = 6289878716507885673L;

	public GetPinCall() {
		super(createHash());
	}
	
	private static int createHash() {
		int hash;
		
		String hashString = "APP_GET_PIN";
		hash = hashString.hashCode();
		return hash;
	}

	@Override
	public URL getURL() {
		// Starts as null so that, if the literal failed to parse, the caught exception leaves null
		// as the result.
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
		return "APP_GET_PIN";
	}

	@Override
	protected Type getResponseType() {
		return Boolean.class;
	}
}
