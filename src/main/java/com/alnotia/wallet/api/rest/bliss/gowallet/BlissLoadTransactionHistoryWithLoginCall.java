/*
 * Retrieves a card's transactions between two dates by logging in with the card credentials on
 * every send. The card id and security token from the login response go straight into the
 * transaction request. Nothing from the login is kept on this object. A rejected login becomes an
 * HTTP 200 transaction-set response carrying the login status, and a non-200 login copies its
 * response code.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissCardLoginCall;
import com.alnotia.wallet.api.rest.bliss.BlissTransactionSetCall;
import com.alnotia.wallet.api.rest.bliss.dao.CardLoginResponse;
import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

public class BlissLoadTransactionHistoryWithLoginCall extends BlissWalletApiCall<TransactionSetResponse> {

    private static final long     serialVersionUID = 4542538743707347768L;
    private final int             hash;
    private final Map<String, String> blissAuth;
    private       Date            startDate;
    private       Date            endDate;

    /**
     * @param blissAuth the card credentials used to log in.
     * @param start     the beginning date for which transactions should be retrieved.
     * @param end       the end date for which transactions should be retrieved.
     */
    public BlissLoadTransactionHistoryWithLoginCall(Map<String, String> blissAuth,
                                                    Date start,
                                                    Date end) {
        // The hash always includes the card number, since this call never reuses a stored token.
        this.hash = (getKey() + ":" + blissAuth.get("card.number")).hashCode();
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
        return "BLISS_TRANSACTION_SET_WITH_LOGIN";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {

        BlissCardLoginCall loginCall = new BlissCardLoginCall(blissAuth);
        // Null until the login succeeds; the finally block checks it so only a created call is
        // disconnected.
        BlissTransactionSetCall transacSetCall = null;

        try {
            loginCall.send(context);

            switch (loginCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardLoginResponse response = loginCall.getResponse();
                    if (response.isSuccess()) {
                        // The card id and token come from the login response, not from the
                        // inherited fields.
                        transacSetCall = new BlissTransactionSetCall(response.cardId, response.securityToken, startDate, endDate);
                        transacSetCall.send(context);

                        setResponse(transacSetCall);
                    } else {
                        // Only the status code and description of the rejected login are carried
                        // over.
                        TransactionSetResponse errorResponse = new TransactionSetResponse();
                        errorResponse.statusCode = response.statusCode;
                        errorResponse.statusDescription = response.statusDescription;

                        setResponse(HttpURLConnection.HTTP_OK, errorResponse);
                    }
                    break;
                default:
                    setResponseCode(loginCall);
                    break;
            }
        } finally {
            loginCall.disconnect();
            if (transacSetCall != null) transacSetCall.disconnect();
        }
    }
}
