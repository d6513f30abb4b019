/*
 * Summary part of a login account: person id, provider, status, account type, user name, and a
 * pinSet flag that starts false.
 */
package com.alnotia.wallet.api.gson.security;

import com.alnotia.wallet.api.gson.GsonEntity;

public class LoginAccountSummary extends GsonEntity {

    private static final long serialVersionUID = 34289013135229120L;

    public String personId;
    public String provider;
    public Boolean pinSet = false;
    public Status status;
    public LoginAccountType type;
    public String userName;

}
