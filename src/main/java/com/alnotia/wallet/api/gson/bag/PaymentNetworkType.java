/*
 * Payment networks a card can belong to, held in Card.paymentNetworkType.
 */
package com.alnotia.wallet.api.gson.bag;

public enum PaymentNetworkType {

    VISA,
    MASTERCARD,
    DISCOVER,
    AMEX,
}
