/*
 * Fetches a card's CVV2 by authenticating the card credentials and then, on success, sending a
 * CVV2 request with the security token from that authentication. This call's result follows the
 * CVV2 call's response. If the server rejects the authentication, the result is a CVV2-shaped
 * response carrying the auth status. If the authentication returns a status other than HTTP 200,
 * that response code is used.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardCvv2Call;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardCvv2Response;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class BlissLoadCVV2Call extends BlissWalletApiCall<CardCvv2Response> {

    private static final long      serialVersionUID = -923058129651643145L;
    private final int              hash;
    private final Map<String, String> blissAuth;

    public BlissLoadCVV2Call(Map<String, String> blissAuth) {

        // Combines the fixed key with the card number, so two such calls for the same card share a
        // hash. If card.number is absent, string concatenation appends the text null.
        this.hash = (getKey() + ":" + blissAuth.get("card.number")).hashCode();
        this.blissAuth = blissAuth;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "BLISS_TR_CVV2";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {

        BlissCardAuthCall authCall = new BlissCardAuthCall(blissAuth);
        // Stays null until authentication succeeds, so the finally block disconnects it only when
        // it was created.
        BlissCardCvv2Call readCvv2 = null;

        try {
            authCall.send(context);

            switch (authCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardAuthResponse response = authCall.getResponse();

                    if (response.isSuccess()) {
                        readCvv2 = new BlissCardCvv2Call(response.securityToken);
                        readCvv2.send(context);

                        setResponse(readCvv2);
                    } else {
                        // A rejected authentication is still reported as HTTP 200, with the auth
                        // status code and description copied into an otherwise empty CVV2
                        // response.
                        CardCvv2Response errorResponse = new CardCvv2Response();
                        errorResponse.statusCode = response.statusCode;
                        errorResponse.statusDescription = response.statusDescription;

                        setResponse(HttpURLConnection.HTTP_OK, errorResponse);
                    }
                    break;
                default:
                    setResponseCode(authCall);
                    break;
            }
        } finally {
            authCall.disconnect();
            if (readCvv2 != null)
                readCvv2.disconnect();
        }
    }
}
