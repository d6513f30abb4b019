package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

/**
 * Request to add a new challenge.
 */
public class SecurityChallengeAdditionRequest implements Serializable {

    private static final long serialVersionUID = 8984111127281809612L;

    public String answer;
    public String question;
}
