/*
 * Retrieves a card's transactions between two dates. If the inherited authToken and cardId are
 * both set, it requests the transaction set directly. Otherwise it authenticates with the card
 * credentials, stores the returned token and card id on this object, then requests the set. A
 * rejected authentication becomes an HTTP 200 transaction-set response carrying the auth status. A
 * non-200 authentication copies that response code instead.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissTransactionSetCall;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

/**
 * Loads the transaction history, authenticating first unless a token and card id are already set.
 */
public class BlissLoadTransactionHistoryCall extends BlissWalletApiCall<TransactionSetResponse> {

    private static final long     serialVersionUID = 4542538743707347768L;
    private final int             hash;
    private final Map<String, String> blissAuth;
    /**
     * Stored as given and passed to BlissTransactionSetCall unchanged; null is not checked here.
     */
    private       Date            startDate;
    private       Date            endDate;

    /**
     * @param blissAuth the card credentials used to authenticate.
     * @param start     the beginning date for which transactions should be retrieved.
     * @param end       the end date for which transactions should be retrieved.
     */
    public BlissLoadTransactionHistoryCall(Map<String, String> blissAuth,
                                           Date start, Date end) {
        String stringToHash = getKey();

        // The card number is mixed into the hash only while no token is set. For example, with
        // card.number absent, the hashed text ends in :null.
        if (authToken == null)
            stringToHash += ":" + blissAuth.get("card.number");

        this.hash = stringToHash.hashCode();
        this.blissAuth = blissAuth;
        this.startDate = start;
        this.endDate = end;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "BLISS_TR_LOAD_TRANSACTIONS";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {
        // The transaction request needs cardId rather than profileId, so that is the field tested
        // alongside the token.
        if (authToken != null && cardId != null)
            loadTransactionHistory(context);
        else {
            authenticate(context);
        }
    }

    public void authenticate(Context context) throws BHNException, IOException {
        BlissCardAuthCall authCall = new BlissCardAuthCall(blissAuth);

        try {
            authCall.send(context);

            switch (authCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardAuthResponse response = authCall.getResponse();

                    if (response.isSuccess()) {
                        // Storing both values lets a repeated send on this instance skip
                        // authentication.
                        authToken = response.securityToken;
                        cardId = response.cardId;

                        loadTransactionHistory(context);
                    } else {
                        // A rejected authentication is reported as a transaction-set response
                        // holding only the auth status code and description.
                        TransactionSetResponse errorResponse = new TransactionSetResponse();
                        errorResponse.statusCode = response.statusCode;
                        errorResponse.statusDescription = response.statusDescription;

                        setResponse(HttpURLConnection.HTTP_OK, errorResponse);
                    }
                    break;
                default:
                    // Any non-200 auth status is copied as this call's response code, and no
                    // transaction request is made.
                    setResponseCode(authCall);
                    break;
            }
        } finally {
            authCall.disconnect();
        }
    }

    public void loadTransactionHistory(Context context) throws BHNException, IOException {
        // Built from the current fields, so it must run after authToken and cardId are set.
        BlissTransactionSetCall transacSetCall = new BlissTransactionSetCall(cardId, authToken, startDate, endDate);

        try {
            transacSetCall.send(context);
            setResponse(transacSetCall);

        } finally {
            transacSetCall.disconnect();
        }
    }
}
