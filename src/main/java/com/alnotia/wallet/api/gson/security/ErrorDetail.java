/*
 * One error entry: an error code and its message.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class ErrorDetail implements Serializable {

    private static final long serialVersionUID = -2063144648218773761L;

    public String errorCode;
    public String message;
}
