/*
 * Builds a POST request that changes the password. The constructor puts the current and new
 * password into a ChangePasswordRequest body, and the reply is read as ChangePasswordResponse. The
 * hash given to the superclass comes from a constant only, so it is the same for every instance
 * whatever passwords are given.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.security.ChangePasswordRequest;
import com.alnotia.wallet.api.gson.security.ChangePasswordResponse;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ChangePassword extends RestApiCall.POST<ChangePasswordRequest, ChangePasswordResponse> {
    private static final long serialVersionUID = -2888592008808840828L;

    private String currentPassword;
    private String newPassword;

    public ChangePassword(String currentPassword, String newPassword) {
        super(createHash(currentPassword));

        body = new ChangePasswordRequest();
        body.oldPassword = currentPassword;
        body.newPassword = newPassword;
    }

    @Override
    public String getKey() {
        return "APP_CHANGE_PASSWORD";
    }

    private static int createHash(String currentPassword) {
        // The argument is not used; the result is always the hash of the fixed key text.
        int hash = "APP_CHANGE_PASSWORD".hashCode();
        return hash;
    }

    @Override
    protected URL getURL() {
        URL url;

        try {
            url = new URL("https://api.service.example/v1/user/password");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    @Override
    protected Type getResponseType() {
        return ChangePasswordResponse.class;
    }
}
