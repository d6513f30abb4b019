package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Carries only the card id, beside the inherited security token.
 */
public class CardLoginResponse extends BlissXMLResponse {
    private static final long serialVersionUID = 6702391390238682166L;

    public String cardId;
}
