/*
 * Login input holding an email, a password and a LoginFacebookInfo.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    private static final long serialVersionUID = 6859247471159938235L;

    public String email;
    public LoginFacebookInfo facebook;
    public String password;
}
