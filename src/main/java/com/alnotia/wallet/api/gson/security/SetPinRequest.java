/*
 * Carries the PIN value to set for an account.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class SetPinRequest implements Serializable {

    private static final long serialVersionUID = -6131712998983956665L;

    public String pin;

}
