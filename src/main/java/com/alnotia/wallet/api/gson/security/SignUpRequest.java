/*
 * Serializable sign-up request holding email, password, a subscribe flag and Facebook details in
 * public fields.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class SignUpRequest implements Serializable {
    private static final long serialVersionUID = 2191863392225781274L;

    public String email;
    public String password;
    public boolean subscribe;
    public SignUpFacebookInfo facebook;
}
