package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Carries the profile id and card id that CardAuthXMLParser reads.
 */
public class CardAuthResponse extends BlissXMLResponse {
    private static final long serialVersionUID = 8156628191839644751L;
    public String profileId;
    public String cardId;
}
