/*
 * Carries extra error data; Gson maps the JSON key failed.attempts onto failedAttemps.
 */
package com.alnotia.wallet.api.gson.security;

import com.google.gson.annotations.SerializedName;

public class AdditionalInfo {

	@SerializedName("failed.attempts")
	public int failedAttemps;
}
