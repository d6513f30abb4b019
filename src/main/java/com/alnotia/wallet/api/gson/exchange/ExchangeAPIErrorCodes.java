/*
 * Translates server error-code strings from an ErrorResponse into small integer client codes. The
 * nested enum fixes each client code's number, and the string constants hold the server codes
 * under matching names. clientErrorCodeMappedFromResponse compares the response's errorCode
 * against those strings in order and returns the enum value of the first match. When nothing
 * matches, the caller's returnCode is kept unless it is 0, in which case INTERNAL_SERVER_ERROR is
 * used.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.ErrorResponse;

public class ExchangeAPIErrorCodes {
    /**
     * Numeric codes sent to the client; the values run 0 through 10 in declaration order, so each
     * value equals its ordinal.
     */
    public enum APIErrorCodes{
        EXCHANGE_VALUE_OUT_OF_BOUNDS(0),
        EXCHANGE_GW_VALUE_OUT_OF_BOUNDS(1),
        EXCHANGE_QUOTE_INVALID(2),
        EXCHANGE_QUOTE_CARD_INVALID(3),
        INVALID_PIN(4),
        INTERNAL_SERVER_ERROR(5),
        BAG_INVOCATION_FAILED(6),
        EGIFT_GEN_FAILED(7),
        SEND_EMAIL_FAILED(8),
        ACQUIRE_CARD_FAILED(9),
        VELOCITY_LIMIT_REACHED(10)
        ;

        private final int value;
        /**
         * Count of constants, 11 here; it is computed from values() after the constants are built,
         * so it changes whenever a constant is added or removed.
         */
        private static final int size = APIErrorCodes.values().length;

        private APIErrorCodes(int v) {
            this.value = v;
        }

        public int getValue() {
            return value;
        }

        public static int getSize() {
            return size;
        }

    }

    public static final String EXCHANGE_VALUE_OUT_OF_BOUNDS = "exchange.balance.out.of.bounds";
    public static final String EXCHANGE_GW_VALUE_OUT_OF_BOUNDS = "gowallet.appservice.invalid.card.amount";
    public static final String EXCHANGE_QUOTE_INVALID = "gowallet.appservice.quote.card.amount.mismatch";
    public static final String EXCHANGE_QUOTE_CARD_INVALID = "gowallet.appservice.card.not.found";
    public static final String INVALID_PIN = "invalid.pin";
    public static final String BAG_INVOCATION_FAILED = "failed.bag.webservice.invocation";
    public static final String EGIFT_GEN_FAILED = "gowallet.appservice.egift.generation.error";
    public static final String SEND_EMAIL_FAILED = "";
    public static final String ACQUIRE_CARD_FAILED = "";
    public static final String VELOCITY_LIMIT_REACHED = "gowallet.appservice.exchange.reached.velocity.limit";

    /**
     * Returns the enum value of the first server code that equals quoteError.errorCode; quoteError
     * and its errorCode must both be non-null because errorCode.equals is called directly.
     * Example: "invalid.pin" yields 4, while an unrecognised code yields 5 when returnCode is 0
     * and stays 7 when returnCode is 7.
     */
    public static int clientErrorCodeMappedFromResponse(ErrorResponse quoteError, int returnCode) {
        String quoteErrorCode = quoteError.errorCode;

        if (quoteErrorCode.equals(EXCHANGE_QUOTE_CARD_INVALID)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_QUOTE_CARD_INVALID.getValue();
        } else if (quoteErrorCode.equals(EXCHANGE_VALUE_OUT_OF_BOUNDS)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_VALUE_OUT_OF_BOUNDS.getValue();
        } else if (quoteErrorCode.equals(EXCHANGE_GW_VALUE_OUT_OF_BOUNDS)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_GW_VALUE_OUT_OF_BOUNDS.getValue();
        } else if (quoteErrorCode.equals(EXCHANGE_QUOTE_INVALID)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.EXCHANGE_QUOTE_INVALID.getValue();
        } else if (quoteErrorCode.equals(INVALID_PIN)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.INVALID_PIN.getValue();
        } else if (quoteErrorCode.equals(BAG_INVOCATION_FAILED)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.BAG_INVOCATION_FAILED.getValue();
        } else if (quoteErrorCode.equals(EGIFT_GEN_FAILED)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.EGIFT_GEN_FAILED.getValue();
        } else if (quoteErrorCode.equals(SEND_EMAIL_FAILED)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.SEND_EMAIL_FAILED.getValue();
        } else if (quoteErrorCode.equals(ACQUIRE_CARD_FAILED)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.ACQUIRE_CARD_FAILED.getValue();
        } else if (quoteErrorCode.equals(VELOCITY_LIMIT_REACHED)) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.VELOCITY_LIMIT_REACHED.getValue();
        } else if (returnCode == 0) {
            returnCode = ExchangeAPIErrorCodes.APIErrorCodes.INTERNAL_SERVER_ERROR.getValue();
        }
        return returnCode;
    }
}
