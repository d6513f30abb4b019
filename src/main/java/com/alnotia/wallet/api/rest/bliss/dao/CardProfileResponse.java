package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Holds a cardholder's address, names and home phone as strings. CardProfileXMLParser copies each
 * one from a card.profile element.
 */
public class CardProfileResponse extends BlissXMLResponse {
    private static final long serialVersionUID = 8156628191839644751L;

    public String zipcode;
    public String address1;
    public String address2;
    public String state;
    public String city;
    public String country;
    public String firstName;
    public String homephone;
    public String lastName;
}
