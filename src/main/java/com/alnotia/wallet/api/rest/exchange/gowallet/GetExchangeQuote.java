/*
 * Wraps GetExchangeQuoteCall for one card. On HTTP 200 the quoted Card is copied as the response.
 * On any other status with a non-empty error body, the JSON error is mapped to a client error
 * code. Unlike ExchangeCard, nothing is stored locally, and the hash comes from the card number
 * and is fixed at construction.
 */
package com.alnotia.wallet.api.rest.exchange.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.exchange.GetExchangeQuoteCall;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetExchangeQuote extends TransactionalApiCall<Card> {

    private static final long serialVersionUID = -2794785597892873992L;

    private final int hash;
    private final Card card;

    public GetExchangeQuote(Card card) {
        // getKey is called from the constructor, which works because it returns a constant and
        // needs no fields set. Example: card number "99" gives "GET_QUOTE:99".
        this.hash = (this.getKey() + ":" + card.cardNumber).hashCode();
        this.card = card;
    }

    @Override public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "GET_QUOTE";
    }

    @Override
    public void send(Context context) throws IOException, BHNException {
        GetExchangeQuoteCall call = new GetExchangeQuoteCall(card);

        try {
            call.send(context);
            // the status is read first: before it, the connection has no error stream to read
            int retCode = call.getResponseCode();
            //return message is in the errorresponse in json
            String errorString = call.getResponseError();
            // All three conditions are needed for mapping. A null or empty body with a non-200
            // status goes to the else branch, whose default copies the raw status instead.
            if ( (errorString != null) &&
                    (! errorString.isEmpty()) &&
                    (retCode != HttpURLConnection.HTTP_OK) ){
                ErrorResponse errorResponseObj = call.getResponseErrorObjectFromString(errorString);
                int clientErrorCode = ExchangeAPIErrorCodes.clientErrorCodeMappedFromResponse(errorResponseObj, retCode);
                setResponseCode(clientErrorCode);
            }
            else {
                switch (call.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        setResponse(call);
                        break;
                    default:
                        setResponseCode(call);
                        break;
                }
            }
        }
        finally {
            call.disconnect();
        }

    }

}
