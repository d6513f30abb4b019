/*
 * Fetches the ServerConfig with a GET to the configuration endpoint that takes no parameters. The
 * call's hash is the hashCode of its fixed key.
 */
package com.alnotia.wallet.api.rest.person;

import com.alnotia.wallet.api.gson.person.ServerConfig;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ReadServerConfigCall extends RestApiCall.GET<ServerConfig> {

	private static final long serialVersionUID = 907357489327348043L;

	public ReadServerConfigCall() {
		super(createHash());
	}

	@Override
	public String getKey() {
		return "READ_SERVER_CONFIG";
	}

	private static int createHash() {
		// Must stay equal to the getKey literal; changing only one makes the hash and the key
		// disagree.
		String key = "READ_SERVER_CONFIG";
		return key.hashCode();
	}

	@Override
	protected URL getURL() {
		URL url = null;
		try {
			url = new URL("https://api.walletservice.example/v1/configuration");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	protected Type getResponseType() {
		return ServerConfig.class;
	}
}
