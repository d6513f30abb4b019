package com.alnotia.wallet.api.rest.bliss.dao;

/**
 * Holds only constant key strings naming a user's email, postal address, first and last name, home
 * phone and title. They follow the same dotted style as the request keys of the calls in this
 * package.
 */
public class BlissUserAtts {
    public static final String EMAIL = "user.preferences.communication.emailaddress";
    public static final String ADDRESS_1 = "user.profile.address.address1";
    public static final String ADDRESS_2 = "user.profile.address.address2";
    public static final String CITY = "user.profile.address.city";
    public static final String STATE = "user.profile.address.state";
    public static final String COUNTRY = "user.profile.address.country";
    /**
     * COUNTY and COUNTRY are separate keys one letter apart.
     */
    public static final String COUNTY = "user.profile.address.county";
    public static final String ZIP = "user.profile.address.postalcode";
    public static final String FIRST_NAME = "user.profile.firstname";
    public static final String PHONE = "user.profile.homephone";
    public static final String LAST_NAME = "user.profile.lastname";
    public static final String TITLE = "user.profile.title";
}
