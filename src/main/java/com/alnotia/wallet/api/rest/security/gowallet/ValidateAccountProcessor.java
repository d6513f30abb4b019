/*
 * Turns HTTP error codes from an account validation call into specific BHNException errors, and
 * hands any other code to the parent handler. The 403 and 404/401 branches read the error text to
 * pick the exception, and every branch of the switch ends by throwing or delegating.
 */
package com.alnotia.wallet.api.rest.security.gowallet;

import com.alnotia.wallet.api.rest.SimpleProcessor;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.net.HttpURLConnection;

public class ValidateAccountProcessor extends SimpleProcessor {
    /**
     * this is to catch the disabled of access in 403 error
     */
    public static final String DISABLED = "DISABLED";

    @Override
    public void handleResponseError(int code, String error) throws BHNException {
        switch (code) {
            case HttpURLConnection.HTTP_FORBIDDEN:
                // A 403 whose error text is exactly DISABLED becomes an account-disabled error;
                // any other 403 text is passed along as a blocked-account error.
                if (DISABLED.equals(error)) {
                    throw BHNException.newAccountDisabledError();
                } else {
                    throw BHNException.newAccountBlockedError(error);
                }
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (error.contains("Password failure threshold has been exceeded")) {
                    throw BHNException.newAccountBlockedError(error);
                } else if (error.contains("user not migrated")) {
                    throw BHNException.newAccountNotMigratedException();
                }else{

                    throw BHNException.newLoginValidationError();
                }
            case HttpURLConnection.HTTP_CONFLICT:
            	throw BHNException.newSamePasswordError(error);
            default:
                super.handleResponseError(code, error);
        }
    }
}
