/*
 * Serializable request carrying a password and user name as public fields for password
 * verification.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class VerifyPasswordRequest implements Serializable {
    private static final long serialVersionUID = -2821796339169553378L;

    public String password;
    public String userName;
}
