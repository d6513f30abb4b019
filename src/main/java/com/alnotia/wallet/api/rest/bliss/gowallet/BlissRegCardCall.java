/*
 * Registers a user profile for a card. It logs in with the card data, then sends the profile data
 * with the login's security token to the registration call. The registration result becomes this
 * call's response. A rejected login passes the login response itself through with HTTP 200, and a
 * non-200 login copies its response code.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissCardLoginCall;
import com.alnotia.wallet.api.rest.bliss.BlissRegisterUserCall;
import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardLoginResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * This call performs a register of a Bliss Account.
 */
public class BlissRegCardCall extends BlissWalletApiCall<BlissXMLResponse> {

    private static final long          serialVersionUID = 908691744969546717L;
    private final int                  hash;
    private final Map<String, String>  blissCard;
    private final Map<String, String>  blissProfile;

    public BlissRegCardCall(Map<String, String> blissCard, Map<String, String> blissProfile) {
        // Hashed on the card number from the card map, not the profile map.
        this.hash = (getKey() + ":" + blissCard.get("card.number")).hashCode();
        this.blissCard = blissCard;
        this.blissProfile = blissProfile;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "BLISS_TR_REGISTER";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {

        BlissCardLoginCall loginCall = new BlissCardLoginCall(blissCard);
        // Stays null unless the login succeeds, so the finally block disconnects only what was
        // created.
        BlissRegisterUserCall register = null;

        try {
            loginCall.send(context);

            switch (loginCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardLoginResponse response = loginCall.getResponse();
                    if (response.isSuccess()) {
                        register = new BlissRegisterUserCall(blissProfile, response.securityToken);
                        register.send(context);

                        setResponse(register);
                    } else {
                        // The login response object is passed through directly rather than copied
                        // into a new response.
                        setResponse(HttpURLConnection.HTTP_OK, response);
                    }
                    break;
                default:
                    setResponseCode(loginCall);
                    break;
            }
        } finally {
            loginCall.disconnect();
            if (register != null) register.disconnect();
        }
    }
}
