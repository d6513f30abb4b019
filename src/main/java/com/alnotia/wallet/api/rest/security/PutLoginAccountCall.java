/*
 * Builds a PUT that sends a LoginAccount and reads a LoginAccount back. The caller's object
 * becomes the body directly, and setupBuilder installs LoginSerializerStrategy on the Gson builder
 * the superclass passes in.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.security.LoginAccount;
import com.alnotia.wallet.api.gson.security.LoginSerializerStrategy;
import com.alnotia.wallet.api.rest.RestApiCall;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Put login account.
 */
public class PutLoginAccountCall extends RestApiCall.PUT<LoginAccount, LoginAccount> {
    private static final long serialVersionUID = 5227172043784706874L;

    public PutLoginAccountCall(LoginAccount loginAccount) {
        // loginAccount must be non-null, since getEntityId is called while building the superclass
        // argument. Id "42" hashes "PUT_LOGIN:42"; a null id hashes "PUT_LOGIN:null".
        super(createHash(loginAccount.getEntityId()));

        body = loginAccount;
    }

    @Override
    protected void setupBuilder(GsonBuilder gsonBuilder) {
        // setExclusionStrategies applies the strategy to both serialization and deserialization,
        // so it shapes the outgoing body and the parsed reply.
        gsonBuilder.setExclusionStrategies(new LoginSerializerStrategy());
    }

    private static int createHash(String id) {
        int hash;

        String hashString = "PUT_LOGIN:" + id;
        hash = hashString.hashCode();
        return hash;
    }

    @Override
    public URL getURL() {
        URL url = null;

        try {
            url = new URL("https://api.service.example/v1/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public String getKey() {
        return "PUT_LOGIN";
    }

    @Override
    protected Type getResponseType() {
        return LoginAccount.class;
    }
}
