/*
 * Builds a POST that checks a question and answer pair. Both strings fill a ChallengeRequest body
 * and, with the key text, form the hash given to the superclass. The response is typed as Null.
 */
package com.alnotia.wallet.api.rest.security;

import com.alnotia.wallet.api.gson.Null;
import com.alnotia.wallet.api.gson.security.ChallengeRequest;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A ChallengeRequest call to validate a security question and answer pair
 */
public class ValidateSecurityQuestionCall extends RestApiCall.POST<ChallengeRequest, Null> {
    private static final long serialVersionUID = 2399097562166897712L;

    public ValidateSecurityQuestionCall(String question, String answer) {
        super(createHash(question, answer));
        body = new ChallengeRequest();
        body.answer = answer;
        body.question = question;
    }

    private static int createHash(String question, String answer) {
        int hash;
        // Question "Pet?" and answer "Rex" give "VALIDATE_QUESTION:Pet?:Rex". Swapping the two
        // strings changes the text, and a null in either becomes the word "null".
        String hashString = "VALIDATE_QUESTION:" + question + ":" + answer;
        hash = hashString.hashCode();

        return hash;
    }

    @Override
    public String getKey() {
        return "VALIDATE_QUESTION";
    }

    @Override
    protected Type getResponseType() {
        return Null.class;
    }

    @Override
    protected URL getURL() {
        // Returns null only if the literal failed to parse, after printing the stack trace.
        URL url;
        try {
            url = new URL("https://api.service.example/v1/user/validateSecurityChallenge");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }
}
