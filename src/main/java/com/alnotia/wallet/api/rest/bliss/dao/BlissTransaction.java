/*
 * Holds one transaction as text: a decimal amount after parsing, plus the description and date
 * exactly as received.
 */
package com.alnotia.wallet.api.rest.bliss.dao;

public class BlissTransaction {
    public String amount;
    public String description;
    public String date;
}
