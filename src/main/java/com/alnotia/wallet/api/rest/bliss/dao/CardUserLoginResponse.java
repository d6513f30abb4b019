package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Holds a login result: a success flag beside the inherited security token.
 */
public class CardUserLoginResponse extends BlissXMLResponse {
	private static final long serialVersionUID = 5225390536348304751L;

	public boolean successful;
}
