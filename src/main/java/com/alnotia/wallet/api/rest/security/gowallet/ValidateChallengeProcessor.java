/*
 * Maps a challenge validation failure to a BHNException: 403 means the challenge is blocked, 401
 * means the challenge failed validation, and other codes go to the parent handler.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.net.HttpURLConnection;

public class ValidateChallengeProcessor extends SimpleProcessor {
    /**
     * this is to catch the disabled of access in 403 error
     */
    public static final String DISABLED = "DISABLED";

    @Override
    public void handleResponseError(int code, String error) throws BHNException {
        switch (code) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                // The error text is not used for 403 or 401; only the status code decides the
                // exception.
                throw BHNException.newChallengeBlockedError();
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw BHNException.newChallengeValidationError();
            default:
                super.handleResponseError(code, error);
        }
    }
}
