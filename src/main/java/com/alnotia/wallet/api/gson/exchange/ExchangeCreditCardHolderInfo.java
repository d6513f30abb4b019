/*
 * Card holder block of an exchange request: it nests ExchangeCreditCardInfo and adds contact
 * details, a license number and a PIN as strings.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class ExchangeCreditCardHolderInfo extends GsonEntity {
    private static final long serialVersionUID = 4301560009815865966L;

    public ExchangeCreditCardInfo creditCard;
    public String driversLicenseNumber;
    public String emailAddress;
    public String name;
    public String phoneNumber;
    public String pin;

}
