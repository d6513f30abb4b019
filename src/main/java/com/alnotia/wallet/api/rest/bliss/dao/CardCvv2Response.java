package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Carries the card's CVV2, read from the security.code element.
 */
public class CardCvv2Response extends BlissXMLResponse {
    private static final long serialVersionUID = -4241920343654495419L;
    public String cvv2;
}
