/*
 * Holds one security challenge question without its answer; LoginAccountDetails lists these.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class SecurityChallenge implements Serializable {

	private static final long serialVersionUID = -6680267233819356601L;

	public String question;

}
