/*
 * Parses a transaction-history reply. It walks the children of account.transactions and turns each
 * transaction element into a BlissTransaction, converting the amount from cents to a decimal
 * string. Entries are appended to the response's list in document order.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.BlissTransaction;
import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.math.BigDecimal;

public class TransactionSetXMLParser extends BlissXMLParser<TransactionSetResponse> {

    @Override
    protected TransactionSetResponse getResponse() {
        return new TransactionSetResponse();
    }

    @Override
    protected void parseBlissResponse(Node root, TransactionSetResponse response) {
        // The child list also holds text and other nodes, such as whitespace between elements, so
        // each child is filtered below.
        NodeList transacNodes = getNode(root, "account.transactions").getChildNodes();
        for (int i = 0; i < transacNodes.getLength(); ++i) {
            Node child = transacNodes.item(i);
            // Any letter case is accepted, so "Transaction" and "TRANSACTION" both count.
            if (child.getNodeName().equalsIgnoreCase("transaction")) {
                response.transactions.add(parseTransaction(child));
            }
        }
    }
    
    private BlissTransaction parseTransaction(Node transaction) {
        BlissTransaction tran = new BlissTransaction();
        // Each field is read relative to this transaction node, not the document root.
        String amount = getValueNoCache(transaction, "amount");
        // Amount comes in cents; insert the decimal point before the last two digits
        if (!amount.equals("")) {
            // For example, "1234" becomes "12.34", "-250" becomes "-2.50" and "-5" becomes "-0.05".
            // An empty amount is left empty.
            amount = new BigDecimal(amount).movePointLeft(2).toPlainString();
        }
        tran.amount = amount;
        tran.description = getValueNoCache(transaction, "description");
        // The date is kept as received, with no parsing.
        tran.date = getValueNoCache(transaction, "transactiondate");
        return tran;
    }
}
