/*
 * Holds a product line's balance traits: whether balances transfer, which inquiry system applies,
 * a lock time frame kept as text, and the hasUniversalBISupport flag.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;

public class BalanceCharacteristics implements Serializable {

    private static final long serialVersionUID = 1173150980797178135L;
    public boolean areBalancesTransferable;
    public BalanceInquirySystem balanceInquirySystem;
    public String balanceLockTimeFrame;
    public boolean hasUniversalBISupport;
}
