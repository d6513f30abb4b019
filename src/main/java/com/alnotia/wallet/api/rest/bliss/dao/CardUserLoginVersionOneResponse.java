package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Holds the card id and user token returned by the card-detail login.
 */
public class CardUserLoginVersionOneResponse extends BlissXMLResponse {
	private static final long serialVersionUID = 6702391390238682166L;
	public String usertoken;
    public String cardId;
}
