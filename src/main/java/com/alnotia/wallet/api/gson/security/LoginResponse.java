/*
 * Login reply: a user token, a message and a mygiftMigrationStatus string.
 */
package com.alnotia.wallet.api.gson.security;

import com.alnotia.wallet.api.gson.GsonEntity;

public class LoginResponse extends GsonEntity {

    private static final long serialVersionUID = 1991430015591130402L;

    public String userToken;
    public String message;
    public String mygiftMigrationStatus;
}
