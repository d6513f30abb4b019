/*
 * Reports a card lost or stolen and marks it blocked. If the inherited authToken and cardId are
 * set it reports directly. Otherwise it authenticates with the auth parameters, stores the token
 * and card id, and adds the card id to the user parameters before reporting. After a successful
 * report, the Card's status is set to BLOCKED and sent through UpdateCardCall, and a returned bag
 * becomes the session bag. A rejected report copies the report call's response code rather than
 * its body.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.rest.bag.gowallet.UpdateCardCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissReportLostAndStolen;
import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatus;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class BlissReportLostOrStolen extends BlissWalletApiCall<BlissXMLResponse>{

    private static final long serialVersionUID = -8194596110541967192L;

    /**
     * Held by reference: authenticate writes card.id into userParams, so the caller's map is
     * changed too.
     */
    public Map<String, String> authParams;
    public Map<String, String> userParams;
    public Card                card;

    public BlissReportLostOrStolen(Card cardIn, Map<String, String> params,
                                   Map<String, String> authParams) {
        String stringToHash = getKey();

        if (authToken == null)
            stringToHash += ":" + authParams.get("card.number");

        this.authParams = authParams;
        this.userParams = params;
        this.card = cardIn;
    }


    @Override
    public String getKey() {
        return "BLISS_REPORT_LOST_OR_STOLEN";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {
        // reportLostStolen passes userParams and authToken, not cardId; only authenticate copies
        // cardId into userParams.
        if (authToken != null && cardId != null)
            reportLostStolen(context);
        else
            authenticate(context);
    }

    public void authenticate(Context context) throws BHNException, IOException {
        BlissCardAuthCall authCall = new BlissCardAuthCall(authParams);

        try {
            authCall.send(context);

            switch (authCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardAuthResponse response = authCall.getResponse();

                    if (response.isSuccess()) {
                        authToken = response.securityToken;
                        cardId = response.cardId;
                        // Put before the report so the report request carries the card id from
                        // authentication.
                        userParams.put("card.id", cardId);
                        reportLostStolen(context);
                    } else {
                        // The rejected authentication's status code and description are copied
                        // into a fresh auth response and reported with HTTP 200.
                        CardAuthResponse errorResponse = new CardAuthResponse();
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
        }
    }

    private void reportLostStolen(Context context) throws BHNException, IOException {
        BlissReportLostAndStolen  lostApi = new BlissReportLostAndStolen(userParams, authToken);

        try {
            lostApi.send(context);
            switch (lostApi.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    BlissXMLResponse response  = lostApi.getResponse();

                    if (response.isSuccess()) {
                        // The response is set before the card update, so it stands even if the
                        // update stores no bag.
                        setResponse(lostApi);
                        // Changes the status on the Card object passed in, so the caller sees
                        // BLOCKED as well.
                        card.setCardStatus(CardStatus.BLOCKED);

                        updateBagWithBlissCard(context);
                    } else {
                        // A report the server rejects keeps only the report call's response code,
                        // not its status body.
                        setResponseCode(lostApi);
                    }
                    break;
                default:
                    setResponseCode(lostApi);
                    break;
            }
        } finally {
            lostApi.disconnect();
        }
    }

    private void updateBagWithBlissCard(Context context) throws BHNException, IOException {
        UpdateCardCall update = new UpdateCardCall(card);
        try {
            update.send(context);

            Bag bag = update.getResponse();
            // The bag is stored only when both a body and HTTP 200 came back; otherwise the
            // session bag is left as it was.
            if (bag != null && update.getResponseCode() == HttpURLConnection.HTTP_OK)
                BHNStorage.storeSessionBag(bag);

        } finally {
            update.disconnect();
        }
    }
}
