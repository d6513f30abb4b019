/*
 * Account categories a card can have, read into Card.accountType.
 */
package com.alnotia.wallet.api.gson.bag;

public enum CardAccountType {

    CREDIT_CARD,
    GIFT_CARD,
    LOYALTY_CARD,
    PHONE_CARD,

}
