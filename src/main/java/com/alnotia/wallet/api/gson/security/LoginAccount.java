/*
 * Login account record split into a summary part and a details part.
 */
package com.alnotia.wallet.api.gson.security;

import com.alnotia.wallet.api.gson.GsonEntity;

public class LoginAccount extends GsonEntity {
    private static final long serialVersionUID = 1957544490746840235L;
    public LoginAccountSummary summary;
    public LoginAccountDetails details;
}
