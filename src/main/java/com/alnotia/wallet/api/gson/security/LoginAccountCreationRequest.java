/*
 * Pairs a new LoginAccount with the password to create it with.
 */
package com.alnotia.wallet.api.gson.security;

public class LoginAccountCreationRequest {

    public LoginAccount account;
    public String password;
}
