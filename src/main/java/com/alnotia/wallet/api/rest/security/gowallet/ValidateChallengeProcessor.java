package com.alnotia.wallet.api.rest.security.gowallet;

import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

public class ValidateChallengeProcessor extends SimpleProcessor {
    /**
     * this is to catch the disabled of access in 403 error
     */
    public static final String DISABLED = "DISABLED";

    @Override
    public void handleResponseError(int code, String error) throws BHNException {
        // 403 means the challenge is blocked and 401 means the answer was rejected. The error text
        // is not used for either code.
        switch (code) {
            case 403:
                throw BHNException.newChallengeBlockedError();
            case 401:
                throw BHNException.newChallengeValidationError();
            default:
                super.handleResponseError(code, error);
        }
    }
}
