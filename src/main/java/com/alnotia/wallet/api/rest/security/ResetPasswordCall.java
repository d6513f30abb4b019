/*
 * Builds a POST that asks for a password reset for an email address. The email fills a
 * ResetPasswordRequest body and seeds the hash, and the response is typed as Null.
 * getResponseError is overridden to report no error text.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.ResetPasswordRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reset password after it has been forgotten.
 */
public class ResetPasswordCall extends RestApiCall.POST<ResetPasswordRequest, Null> {
    private static final long serialVersionUID = -320034669624710257L;

    public ResetPasswordCall(String email) {
        super(createHash(email));

        body = new ResetPasswordRequest();
        body.email = email;
    }

    private static int createHash(String email) {
        int hash;
        String hashString = "APP_RESET_PASSWORD:" + email;
        hash = hashString.hashCode();
        return hash;
    }

    @Override
    public URL getURL() {
        URL url = null;

        try {
            url = new URL("https://api.service.example/v1/resetPassword");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public String getKey() {
        return "APP_RESET_PASSWORD";
    }

    @Override
    protected Type getResponseType() {
        return Null.class;
    }

    @Override
    public String getResponseError() throws IOException {
        return null;
    }
}
