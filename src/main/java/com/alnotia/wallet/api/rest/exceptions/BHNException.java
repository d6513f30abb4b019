/*
 * Checked exception that carries one integer error code. Both constructors are private, so
 * instances come only from the static factories. Callers branch on getErrorCode rather than on
 * subclass type. Some factories also set a message, and the rest leave getMessage null.
 */
package com.alnotia.wallet.api.rest.exceptions;

public class BHNException extends Exception {

    private static final long serialVersionUID = -8121434894731438129L;

    /**
     * Codes are grouped by hundreds: single digits for transport and connection problems, 100 for
     * an unexpected HTTP status, 200 for the key store, the 300s for account and password, 400 for
     * cards, the 500s for PINs, and the 600s for challenge, session and missing-email cases.
     */
    public static final int NETWORK_ERROR = 0;

    public static final int UNKNOW_IO_ERROR = 2;

    public static final int SSL_ERROR = 3;

    public static final int NO_CLIENT_CERTIFICATE_ERROR = 4;

    public static final int UNHANDLED_STATUS_ERROR = 100;

    public static final int KEYSTORE_ERROR = 200;

    public static final int ACCOUNT_ALREADY_EXISTS_ERROR = 300;

    public static final int PASSWORD_VALIDATION_ERROR = 301;

    public static final int ACCOUNT_DISABLED_ERROR = 302;

    public static final int FACEBOOK_LOGIN_ERROR = 303;

    public static final int PASSWORD_BLOCKED_ERROR = 304;

    public static final int SAME_PASSWORD_ERROR = 305;

    /**
     * The value 603 places this code in the 600 band beside the challenge and session codes, not
     * among the 300s declared around it.
     */
    public static final int NO_EMAIL_EXISTS = 603;

    public static final int ACCOUNT_NOT_MIGRATED_ERROR = 306;

    public static final int CARD_ALREADY_EXISTS_ERROR = 400;

    public static final int PIN_VALIDATION_ERROR = 500;

    public static final int PIN_BLOCKED_ERROR = 501;

    public static final int CHALLENGE_VALIDATION_ERROR = 600;

    public static final int CHALLENGE_BLOCKED_ERROR = 601;

    public static final int SESSION_EXPIRED = 602;

    private final int errorCode;

    private BHNException(int errorCode) {
        this.errorCode = errorCode;
    }

    private BHNException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    /**
     * The code is final and set once in the constructor, so each instance always reports the same
     * code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public static BHNException newNetworkError() {
        return new BHNException(NETWORK_ERROR);
    }

    /**
     * Joins status and reason into the message: 404 and "Not Found" give "404 - Not Found", and a
     * null reason gives "404 - null".
     */
    public static BHNException newUnhandledResponseError(int responseCode, String responseMessage) {
        return new BHNException(UNHANDLED_STATUS_ERROR, responseCode + " - " + responseMessage);
    }

    public static BHNException newUnknowIOError() {
        return new BHNException(UNKNOW_IO_ERROR);
    }

    /**
     * The cause's stack trace is printed here, but the cause is not attached, so the returned
     * exception carries only the code.
     */
    public static BHNException newKeystoreError(Exception e) {
        e.printStackTrace();
        return new BHNException(KEYSTORE_ERROR);
    }

    public static BHNException newSSLError() {
        return new BHNException(SSL_ERROR);
    }

    public static BHNException newAccountAlreadyExistsError(String errorMessage) {
        return new BHNException(ACCOUNT_ALREADY_EXISTS_ERROR, errorMessage);
    }

    public static BHNException newNoEmailExistsError() {
        return new BHNException(NO_EMAIL_EXISTS);
    }

    public static BHNException newAccountDisabledError() {
        return new BHNException(ACCOUNT_DISABLED_ERROR);
    }

    /**
     * Uses PASSWORD_BLOCKED_ERROR as its code and keeps the server's message.
     */
    public static BHNException newAccountBlockedError(String errorMessage) {
        return new BHNException(PASSWORD_BLOCKED_ERROR, errorMessage);
    }

    public static BHNException newAccountNotMigratedException() {
        return new BHNException(ACCOUNT_NOT_MIGRATED_ERROR);
    }

    public static BHNException newLoginValidationError() {
        return new BHNException(PASSWORD_VALIDATION_ERROR);
    }

    public static BHNException newPinBlockedError() {
        return new BHNException(PIN_BLOCKED_ERROR);
    }

    public static BHNException newPinValidationError() {
        return new BHNException(PIN_VALIDATION_ERROR);
    }

    public static BHNException newFacebookLoginError() {
        return new BHNException(FACEBOOK_LOGIN_ERROR);
    }

    public static BHNException newNoClientCertificateError() {
        return new BHNException(NO_CLIENT_CERTIFICATE_ERROR);
    }

    public static BHNException newCardAlreadyExistsError() {
        return new BHNException(CARD_ALREADY_EXISTS_ERROR);
    }

    public static BHNException newSamePasswordError(String errorMessage) {
        return new BHNException(SAME_PASSWORD_ERROR, errorMessage);
    }

    public static BHNException newChallengeValidationError() {
        return new BHNException(CHALLENGE_VALIDATION_ERROR);
    }

    public static BHNException newChallengeBlockedError() {
        return new BHNException(CHALLENGE_BLOCKED_ERROR);
    }

    public static BHNException newSessionExpiredException() {
        return new BHNException(SESSION_EXPIRED);
    }
}
