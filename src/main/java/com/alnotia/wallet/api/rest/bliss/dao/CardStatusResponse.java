package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Holds the parsed card status and a flag saying whether the card has a profile.
 */
public class CardStatusResponse extends BlissXMLResponse {
    private static final long serialVersionUID = 1801952431764437858L;
    public CardStatus cardStatus;
    public boolean profileExists;
}
