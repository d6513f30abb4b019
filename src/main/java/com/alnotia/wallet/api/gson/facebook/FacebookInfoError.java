/*
 * Error body of a Facebook response: message, type, numeric code and subcode, plus one named code
 * constant.
 */
package com.alnotia.wallet.api.gson.facebook;

import java.io.Serializable;

public class FacebookInfoError implements Serializable {
    private static final long serialVersionUID = 3999358536401953038L;

    public static final int INVALID_OAUTH_TOKEN_ERROR = 190;

    public String message;

    public String type;

    public int code;

    public int error_subcode;
}
