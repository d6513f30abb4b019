/*
 * Loads a card's profile. If the inherited authToken and profileId are both set it reads the
 * profile directly; otherwise it authenticates the card credentials first. A successful
 * authentication stores the token and profile id on this object before the read, so a later send
 * on the same instance skips authentication. A rejected authentication becomes a profile response
 * holding the auth status. A non-200 authentication copies that response code instead.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardProfileCall;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardProfileResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

public class BlissLoadProfileCall extends BlissWalletApiCall<CardProfileResponse> {

    private static final long      serialVersionUID = 908691744969546717L;
    private final int              hash;
    private final Map<String, String> blissAuth;

    public BlissLoadProfileCall(Map<String, String> blissAuth) {
        String stringToHash = getKey();

        // The card number is appended only while no token is set, so the hash names the card only
        // for calls that must authenticate.
        if (authToken == null)
            stringToHash += ":" + blissAuth.get("card.number");

        this.hash = stringToHash.hashCode();
        this.blissAuth = blissAuth;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "BLISS_TR_LOAD_PROFILE";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {
        // readProfile needs both values. If either is missing, the call authenticates, which fills
        // them in.
        if (authToken != null && profileId != null)
            readProfile(context);
        else
            authenticate(context);
    }

    public void authenticate(Context context) throws BHNException, IOException {
        BlissCardAuthCall authCall = new BlissCardAuthCall(blissAuth);

        try {
            authCall.send(context);

            switch (authCall.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:
                    CardAuthResponse response = authCall.getResponse();

                    if (response.isSuccess()) {
                        // Saved before readProfile because it builds its request from these
                        // fields.
                        authToken = response.securityToken;
                        profileId = response.profileId;

                        readProfile(context);
                    } else {
                        CardProfileResponse errorResponse = new CardProfileResponse();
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

    public void readProfile(Context context) throws BHNException, IOException {
        BlissCardProfileCall readProfile = new BlissCardProfileCall(profileId, authToken);

        try {
            readProfile.send(context);
            // No status check here: the read call's result is handed to setResponse as it is. The
            // finally block disconnects it even if send throws.
            setResponse(readProfile);

        } finally {
            readProfile.disconnect();
        }
    }
}
