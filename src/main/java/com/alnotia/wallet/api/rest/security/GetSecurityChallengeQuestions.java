/*
 * Builds an argument-free GET whose response is parsed as a String array. It targets the same
 * address AddChallengeCall posts to, and its hash comes from the key text alone, so all instances
 * share it.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Get the challenge questions on file.
 * 
 */
public class GetSecurityChallengeQuestions extends RestApiCall.GET<String[]> {
    private static final long serialVersionUID = 6771972380278634274L;

    public GetSecurityChallengeQuestions() {
        super(createHash());
    }

    @Override
    public String getKey() {
        return "GET_CHALLENGE";
    }

    private static int createHash() {
        int hash = "GET_CHALLENGE".hashCode();
        return hash;
    }

    @Override
    protected URL getURL() {
        // If the literal could not be parsed, the stack trace is printed and null is returned
        // instead of an exception.
        URL url;

        try {
            url = new URL("https://api.service.example/v1/user/securityChallenges");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }

        return url;
    }

    @Override
    protected Type getResponseType() {
        return String[].class;
    }
}
