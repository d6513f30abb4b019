/*
 * Lists login account kinds; LoginAccountProvider.getProvider maps each to a provider name.
 */
package com.alnotia.wallet.api.gson.security;

public enum LoginAccountType {
	INTERNAL,
	ONPEN_ID,
	OAUTH;
}
