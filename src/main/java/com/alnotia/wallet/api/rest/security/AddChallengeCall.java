/*
 * Builds a POST request that adds one question and answer pair. The constructor hashes both
 * strings for the superclass and fills a SecurityChallengeAdditionRequest body. getKey, getURL and
 * getResponseType supply the constant key, the fixed endpoint and the Null response type.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.SecurityChallengeAdditionRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Add a challenge question and answer pair to the
 * user's settings.
 */
public class AddChallengeCall extends RestApiCall.POST<SecurityChallengeAdditionRequest, Null> {
    private static final long serialVersionUID = 6771972380278634274L;

    public AddChallengeCall(String question, String answer) {
        super(createHash(question, answer));

        body = new SecurityChallengeAdditionRequest();
        body.question = question;
        body.answer = answer;
    }

    @Override
    public String getKey() {
        return "ADD_CHALLENGE";
    }

    private static int createHash(String question, String answer) {
        // Question "Pet?" with answer "Rex" hashes "ADD_CHALLENGE:Pet?:Rex". A null argument
        // appears as the text "null" instead of throwing.
        int hash = ("ADD_CHALLENGE:" + question + ":" + answer).hashCode();
        return hash;
    }

    @Override
    protected URL getURL() {
        URL url;

        try {
            // GetSecurityChallengeQuestions sends its GET to this same address.
            url = new URL("https://api.service.example/v1/user/securityChallenges");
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
