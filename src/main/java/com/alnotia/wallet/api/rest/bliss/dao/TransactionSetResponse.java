package com.alnotia.wallet.api.rest.bliss.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the transactions of a transaction-history reply, in document order.
 */
public class TransactionSetResponse extends BlissXMLResponse {
    private static final long serialVersionUID = 5966464281295789572L;
    public List<BlissTransaction> transactions;

    /**
     * The list starts empty so the parser can add to it directly. A reply with no transaction
     * elements leaves it empty, never null.
     */
    public TransactionSetResponse() {
        transactions = new ArrayList<BlissTransaction>();
    }
}
