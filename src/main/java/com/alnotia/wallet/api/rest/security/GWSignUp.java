/*
 * Builds the registration POST in the same way as GWLogin. Its SignUpRequest body also records the
 * email subscription choice and more Facebook profile fields, and the reply uses the same
 * LoginResponse type as login.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.security.LoginResponse;
import com.alnotia.wallet.api.gson.security.SignUpFacebookInfo;
import com.alnotia.wallet.api.gson.security.SignUpRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * User registration.
 */
public class GWSignUp extends RestApiCall.POST<SignUpRequest, LoginResponse> {
	private static final long serialVersionUID = -1815557052816324319L;

	public GWSignUp(String username, String password, boolean isEmailSubscribed, FacebookInfo facebook) {
		super(createHash(username, password));

		body = new SignUpRequest();
		body.email = username;
		body.password = password;
		body.subscribe = isEmailSubscribed;
        // When Facebook info is given, its gender must be non-null, because toString is called on
        // it. First and last names are copied as they are.
        if (facebook != null) {
            body.facebook = new SignUpFacebookInfo();
            body.facebook.accessToken = facebook.accessToken;
            body.facebook.externalId = facebook.id;
            body.facebook.firstName = facebook.firstName;
            body.facebook.lastName = facebook.lastName;
            body.facebook.gender = facebook.gender.toString();
        }
	}

	@Override
	public String getKey() {
		return "APP_SIGN_UP";
	}

	private static int createHash(String username, String password) {
		int hash = ("APP_SIGN_UP:" + username + ":" + password).hashCode();
		return hash;
	}

	@Override
	protected URL getURL() {
		URL url;
	    try {
	    	url = new URL("https://api.service.example/v1/signUp");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			url = null;
		}

	    return url;
	}

	@Override
	protected Type getResponseType() {
		return LoginResponse.class;
	}
}
