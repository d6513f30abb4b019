/*
 * Builds the login POST. Username and password go into a LoginRequest body, with an optional block
 * of Facebook credentials, and the reply is typed as LoginResponse. The superclass constructor
 * gets a hash of the key text plus both credentials, computed before the body exists.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.security.LoginFacebookInfo;
import com.alnotia.wallet.api.gson.security.LoginRequest;
import com.alnotia.wallet.api.gson.security.LoginResponse;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Login.
 */
public class GWLogin extends RestApiCall.POST<LoginRequest, LoginResponse> {
	private static final long serialVersionUID = -1815557052816324319L;

	public GWLogin(String username, String password, FacebookInfo facebook) {
		super(createHash(username, password));

		body = new LoginRequest();
		body.email = username;
		body.password = password;
        // Without Facebook info, the body's facebook field is left unset. With it, only the access
        // token and the Facebook id (as externalId) are copied.
        if (facebook != null) {
            body.facebook = new LoginFacebookInfo();
            body.facebook.accessToken = facebook.accessToken;
            body.facebook.externalId = facebook.id;
        }
	}

	@Override
	public String getKey() {
		return "APP_LOGIN";
	}

	private static int createHash(String username, String password) {
		int hash = ("APP_LOGIN:" + username + ":" + password).hashCode();
		return hash;
	}

	@Override
	protected URL getURL() {
		URL url;
	    try {
	    	url = new URL("https://api.service.example/v1/loginUser");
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
