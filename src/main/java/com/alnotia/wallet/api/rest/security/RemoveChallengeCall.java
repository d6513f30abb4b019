/*
 * Builds a POST that removes a challenge by its question text. It reuses the
 * SecurityChallengeAdditionRequest body type from AddChallengeCall with only the question filled
 * in, leaving the answer field unset, and types the response as Null.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.SecurityChallengeAdditionRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoveChallengeCall extends RestApiCall.POST<SecurityChallengeAdditionRequest, Null> {
    private static final long serialVersionUID = -107847378890881639L;

    public RemoveChallengeCall(String question) {
        super(createHash(question));
        body = new SecurityChallengeAdditionRequest();
        body.question = question;
    }

    @Override
    public String getKey() {
        return "REMOVE_CHALLENGE";
    }

    private static int createHash(String question) {
        // Question "Pet?" hashes "REMOVE_CHALLENGE:Pet?", so removing and adding the same question
        // hash different text.
        int hash = ("REMOVE_CHALLENGE:" + question).hashCode();
        return hash;
    }

    @Override
    protected URL getURL() {
        URL url;

        try {
            // Removal posts to its own address rather than the one AddChallengeCall uses.
            url = new URL("https://api.service.example/v1/user/deleteSecurityChallenge");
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
