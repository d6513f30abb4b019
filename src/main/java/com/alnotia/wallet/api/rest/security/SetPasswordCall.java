/*
 * Builds a PUT that sends a single new password in a SetPasswordRequest body to the base address
 * and reads a Null-typed response.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.SetPasswordRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Set password call.
 */
public class SetPasswordCall extends RestApiCall.PUT<SetPasswordRequest, Null> {
    private static final long serialVersionUID = -2888592008808840828L;

    public SetPasswordCall(String password) {
        super(createHash(password));

        body = new SetPasswordRequest();
        body.password = password;
    }

    @Override
    public String getKey() {
        return "SET_PASSWORD";
    }

    private static int createHash(String password) {
        // The password is ignored here, so every instance gives the superclass the same hash of
        // the fixed key text.
        int hash = "SET_PASSWORD".hashCode();
        return hash;
    }

    @Override
    protected URL getURL() {
        URL url;

        try {
            // PutLoginAccountCall also sends a PUT to this base address, so in this code only the
            // body type tells the two requests apart.
            url = new URL("https://api.service.example/v1/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    @Override
    protected Type getResponseType() {
        return Null.class;
    }
}
