/*
 * Carries a Facebook access token and external id for a login.
 */
package com.alnotia.wallet.api.gson.security;

import com.alnotia.wallet.api.gson.GsonEntity;

public class LoginFacebookInfo extends GsonEntity {

	public String accessToken;
	public String externalId;

}
