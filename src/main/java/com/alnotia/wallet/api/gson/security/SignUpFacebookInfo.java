/*
 * Facebook sign-up data: external id, first and last name, gender and access token.
 */
package com.alnotia.wallet.api.gson.security;

import com.alnotia.wallet.api.gson.GsonEntity;

public class SignUpFacebookInfo extends GsonEntity {
	public String externalId;
	public String firstName;
	public String lastName;
	public String gender;
	public String accessToken;
}
