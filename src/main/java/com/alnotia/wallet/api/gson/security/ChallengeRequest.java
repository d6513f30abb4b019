/*
 * Carries one security challenge question together with its answer.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

/**
 * Request a challenge question
 */
public class ChallengeRequest implements Serializable {

    private static final long serialVersionUID = -1200972766755538134L;

    public String answer;
    public String question;
}
