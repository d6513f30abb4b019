/*
 * Error body: a list of ErrorDetail entries plus AdditionalInfo such as the failed attempt count.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;
import java.util.List;

public class ErrorResponse implements Serializable {

    private static final long serialVersionUID = -3272301876054805732L;

    public List<ErrorDetail> errors;
    public  AdditionalInfo additionalInfo;

}
