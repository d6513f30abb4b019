/*
 * Holds the status code and description shared by every XML reply, plus codes for known card and
 * user errors.
 */
package com.alnotia.wallet.api.rest.xml;

import java.io.Serializable;

/**
 * Basic XML response
 *
 */
public class XMLResponse implements Serializable {

    private static final long serialVersionUID = -7324520684670161312L;
    public static final String CARD_CHANNEL_ACCESS_BLOCKED = "ACS_100";
    public static final String CARD_AUTHENTICATION_FAILED = "ACS_140";
    public static final String CARD_SOFT_TIMEOUT = "ACS_141";
    public static final String CARD_INVALID = "ACS_142";
    public static final String CARD_CVV2_NOT_MATCH = "ACS_152";
    public static final String USER_ALREADY_REGISTERED = "USR_144";
    public static final String CVV2_NOT_MATCH = "CRD_170";
    public static final String THIRTY_DAYS_RULE = "CRD_161";

    public String statusCode;

    public String statusDescription;


    /**
     * Success is judged only by the last three characters of the code, so "000" and "ACS_000" both
     * pass while "ACS_140" fails.
     */
    public boolean isSuccess() {
        return statusCode.endsWith("000");
    }

    /**
     * Maps four known status descriptions to their error code constants; for example
     * "AUTHENTICATION_FAILED" gives ACS_140. Any other description returns null.
     */
    public String getBlissErrorMessageFromResponse(){
        if(statusDescription.equals("AUTHENTICATION_FAILED")){
            return CARD_AUTHENTICATION_FAILED;
        }else if(statusDescription.equals("CHANNEL_ACCESS_BLOCKED")){
            return CARD_CHANNEL_ACCESS_BLOCKED;
        } else if(statusDescription.equals("SOFT_TIMEOUT_ACTIVE")){
            return CARD_SOFT_TIMEOUT;
        } else if(statusDescription.equals("CVV2_NOT_MATCH")){
            return CVV2_NOT_MATCH;
        }
        return null;
    }
}
