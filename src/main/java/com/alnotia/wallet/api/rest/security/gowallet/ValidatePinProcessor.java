/*
 * Maps a PIN validation failure to a BHNException: 403 means the PIN is blocked, 401 means the PIN
 * failed validation, and other codes go to the parent handler.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.net.HttpURLConnection;

public class ValidatePinProcessor extends SimpleProcessor {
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
                throw BHNException.newPinBlockedError();
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw BHNException.newPinValidationError();
            default:
                super.handleResponseError(code, error);
        }
    }
}
