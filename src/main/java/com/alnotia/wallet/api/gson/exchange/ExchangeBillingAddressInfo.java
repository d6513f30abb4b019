/*
 * Billing address for an exchange credit card: two address lines, city, state and zip, all
 * strings.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class ExchangeBillingAddressInfo extends GsonEntity {
    private static final long serialVersionUID = -3467267769399311049L;

    public String addressLine1;
    public String addressLine2;
    public String city;
    public String state;
    public String zip;
}
