package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

/**
 * Credentials for process of authentication and password change.
 */
public class AuthenticationRequest implements Serializable {

	private static final long serialVersionUID = -4035372506419258891L;

	/**
	 * One string carries the whole credential.
	 */
	public String credentials;
}
