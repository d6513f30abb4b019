/*
 * Builds a GET request that sends the app's current version to the client-info endpoint and parses
 * the reply as a Version. The hash passed to the superclass comes only from the constant key, so
 * every instance has the same hash whatever version it carries.
 */
package com.alnotia.wallet.api.rest.client;

import com.alnotia.wallet.api.gson.client.Version;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckClientVersionCall extends RestApiCall.GET<Version> {

    private static final long serialVersionUID = -6782977347409877207L;

    private static final String KEY = "GET_CLIENT_VERSION";

    private static final String URL = "https://api.service.example/v1/mobileClientInfo?clientAppCurrentVersion={clientVersion}&clientType=ANDROID";

    private String currentClientVersion;

    private static int createHash() {
        return KEY.hashCode();
    }

    public CheckClientVersionCall(String currentClientVersion) {
        super(createHash());
        this.currentClientVersion = currentClientVersion;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    protected Type getResponseType() {
        return Version.class;
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            // The placeholder is replaced literally, so "2.1" gives clientAppCurrentVersion=2.1
            // with no URL encoding, and a null version makes replace throw. On
            // MalformedURLException the trace is printed and null is returned.
            url = new URL(URL.replace("{clientVersion}", currentClientVersion));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

}
