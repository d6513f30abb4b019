/*
 * Wraps ExchangeCardCall as a transactional operation. On HTTP 200 it stores the returned Bag as
 * the session bag and copies the response. On any other status it maps the server's JSON error to
 * a client error code. The inner connection is disconnected in finally, including when send
 * throws.
 */
package com.alnotia.wallet.api.rest.exchange.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeAPIErrorCodes;
import com.alnotia.wallet.api.gson.exchange.ExchangeRequestInfo;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.api.rest.exchange.ExchangeCardCall;
import com.alnotia.wallet.util.BHNStorage;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ExchangeCard extends TransactionalApiCall<Bag> {

    private static final long serialVersionUID = 3859773691303377686L;

    private final int hash;
    private final Card exchangeCard;
    private final ExchangeRequestInfo exchangeRequestInfo;

    public ExchangeCard(Card exchangeCard, ExchangeRequestInfo exchangeRequestInfo) {
        // Example: card number "123" gives the key "EXCHANGE_CARD:123". The hash is computed once
        // here because every field is final.
        String key = "EXCHANGE_CARD" + ":" + exchangeCard.cardNumber;
        this.hash = key.hashCode();
        this.exchangeCard = exchangeCard;
        this.exchangeRequestInfo = exchangeRequestInfo;
    }

    @Override public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "EXCHANGE_CARD";
    }

    @Override
    public void send(Context context) throws IOException, BHNException {
        ExchangeCardCall call = new ExchangeCardCall(exchangeCard, exchangeRequestInfo);

        try {
            call.send(context);
            //return message is in the error response in json
            int retCode = call.getResponseCode();
            // Every non-200 status comes here. The raw error body is parsed into an ErrorResponse
            // and mapped, together with the status, to a client code, and the raw text is kept in
            // responseError.
            if ( retCode != HttpURLConnection.HTTP_OK) {
                String errorString = call.getResponseError();
                ErrorResponse errorResponseObj = call.getResponseErrorObjectFromString(errorString);
                int clientErrorCode = ExchangeAPIErrorCodes.clientErrorCodeMappedFromResponse(errorResponseObj, retCode);
                setResponseCode(clientErrorCode);
                this.responseError = errorString;
            }
            else {
                // Reached only with status 200, so the new bag is stored before setResponse copies
                // the call's result.
                switch (call.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        Bag bag = call.getResponse();
                        BHNStorage.storeSessionBag(bag);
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
