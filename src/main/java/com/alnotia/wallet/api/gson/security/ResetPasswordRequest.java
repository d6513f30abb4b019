package com.alnotia.wallet.api.gson.security;

/**
 * Password reset request; it only needs the email.
 */
public class ResetPasswordRequest {

	public String email;
}
