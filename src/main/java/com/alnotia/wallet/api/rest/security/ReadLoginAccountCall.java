/*
 * Builds a GET with no body that reads a LoginAccount from the same base address
 * PutLoginAccountCall writes to. The constructor takes no input, so every instance gives the
 * superclass one fixed hash.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.security.LoginAccount;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Read login account.
 */
public class ReadLoginAccountCall extends RestApiCall.GET<LoginAccount> {
    private static final long serialVersionUID = 3755711830186873505L;

    public ReadLoginAccountCall() {
        super(createHash());
    }

    @Override
    public String getKey() {
        return "READ_LOGIN";
    }

    private static int createHash() {
        int hash = "READ_LOGIN".hashCode();
        return hash;
    }

    @Override
    protected URL getURL() {
        URL url;

        try {
            // A parse failure of this literal is only reported by a printed stack trace, after
            // which the method returns null.
            url = new URL("https://api.service.example/v1/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    @Override
    protected Type getResponseType() {
        return LoginAccount.class;
    }
}
