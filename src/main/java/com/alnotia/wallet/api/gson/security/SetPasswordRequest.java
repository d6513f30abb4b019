/*
 * Carries a single new password to set.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class SetPasswordRequest implements Serializable {

    private static final long serialVersionUID = 531895718096595270L;

    public String password;
}
