/*
 * Retrieves transactions between two dates after a user login. Each send calls
 * BlissUserLoginVersionOneCall and passes the card id and user token it returns to the
 * transaction-set request. Neither value is stored on this object, so every send logs in again. A
 * rejected login becomes an HTTP 200 transaction-set response carrying the login status; a non-200
 * login copies its response code.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissTransactionSetCall;
import com.alnotia.wallet.api.rest.bliss.BlissUserLoginVersionOneCall;
import com.alnotia.wallet.api.rest.bliss.dao.CardUserLoginVersionOneResponse;
import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

public class BlissLoadTransactionHistoryWithUserLoginCall extends BlissWalletApiCall<TransactionSetResponse> {

    private static final long     serialVersionUID = 4542538743707347768L;
    private final int             hash;
    private final Map<String, String> blissAuth;
    private       Date            startDate;
    private       Date            endDate;

    /**
     * @param blissAuth the user credentials used to log in.
     * @param start     the beginning date for which transactions should be retrieved.
     * @param end       the end date for which transactions should be retrieved.
     */
    public BlissLoadTransactionHistoryWithUserLoginCall(Map<String, String> blissAuth,
                                                        Date start,
                                                        Date end) {
        // Reads card.number from the login map. If the map has no such entry, the hashed text ends
        // in :null.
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
        return "BLISS_TRANSACTION_SET_WITH_USER_LOGIN";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {

        BlissUserLoginVersionOneCall loginCall = new BlissUserLoginVersionOneCall(blissAuth);
        // Created only after a successful login and null otherwise, which the finally block relies
        // on.
        BlissTransactionSetCall transacSetCall = null;

        try {
            loginCall.send(context);

            switch (loginCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardUserLoginVersionOneResponse response = loginCall.getResponse();
                    if (response.isSuccess()) {
                        // The user-login response supplies usertoken rather than securityToken,
                        // and that value is the token for the transaction request.
                        transacSetCall = new BlissTransactionSetCall(response.cardId, response.usertoken, startDate, endDate);
                        transacSetCall.send(context);

                        setResponse(transacSetCall);
                    } else {
                        // A rejected login is reported under HTTP 200 as a transaction-set
                        // response with the login's status code and description.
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
            // Both calls are disconnected even when a send throws.
            loginCall.disconnect();
            if (transacSetCall != null) transacSetCall.disconnect();
        }
    }

}
