/*
 * Builds a POST to the convertFromFacebook endpoint. Its LoginRequest body carries only the
 * password, and its response type is Null. Both the key and the hash are fixed strings.
 */
package com.alnotia.wallet.api.rest.facebook;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.LoginRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ConvertToGoWalletCall extends RestApiCall.POST<LoginRequest, Null> {

	private static final long serialVersionUID = -700120791352808199L;

	public ConvertToGoWalletCall(String password) {
		// The hash comes from the key alone, "APP_FACEBOOK_CONVERT".hashCode(), so calls made with
		// different passwords hash alike.
		super(createHash());

		body = new LoginRequest();
		body.password = password;

	}

	private static int createHash() {
		String key = getStaticKey();
		return key.hashCode();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public String getKey() {
		return getStaticKey();
	}

	private static String getStaticKey() {
		return "APP_FACEBOOK_CONVERT";
	}

	@Override
	protected Type getResponseType() {
		return Null.class;
	}

	@Override
	protected URL getURL() {
		URL url = null;
		try {
			url = new URL("https://api.walletservice.example/v1/user/convertFromFacebook");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

}
