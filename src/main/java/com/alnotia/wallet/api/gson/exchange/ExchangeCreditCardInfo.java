/*
 * Credit card details for an exchange, with number, CVV and expiry as strings plus a nested
 * ExchangeBillingAddressInfo.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class ExchangeCreditCardInfo extends GsonEntity {
    private static final long serialVersionUID = -8690338773642569919L;

    public ExchangeBillingAddressInfo billingAddress;
    public String cardNumber;
    public String cvv;
    public String expirationMonth;
    public String expirationYear;
}
