/*
 * Updates a card's profile. If the inherited authToken and profileId are both set it sends the
 * update directly; otherwise it authenticates with the card credentials first. A successful
 * authentication writes the profile id into the profile map and stores the token and id on this
 * object before the update is sent. The update call's result becomes this call's response. A
 * rejected authentication yields an HTTP 200 response with the auth status, and a non-200
 * authentication copies that code.
 */
package com.alnotia.wallet.api.rest.bliss.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissPutProfileCall;
import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * This call updates the profile of a Bliss Account.
 */
public class BlissUpdateProfileCall extends BlissWalletApiCall<BlissXMLResponse> {

    private static final long          serialVersionUID = -2506979584584278870L;
    private final int                  hash;
    private final Map<String, String>  blissProfile;
    private final Map<String, String>  blissAuth;

    public BlissUpdateProfileCall(Map<String, String> authParams, Map<String, String> blissProfile) {
        String stringToHash = getKey();

        // The card number joins the hash only when no token is set at construction.
        if (authToken == null)
            stringToHash += ":" + authParams.get("card.number");

        this.hash = stringToHash.hashCode();
        this.blissAuth = authParams;
        this.blissProfile = blissProfile;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String getKey() {
        return "BLISS_TR_UPDATE_PROFILE";
    }

    @Override
    public void send(Context context) throws BHNException, IOException {
        // On the direct path, card.profile.id is not added to blissProfile here; only authenticate
        // adds it.
        if (authToken != null && profileId != null)
            updateProfile(context);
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
                        // Written into the caller's profile map, which is the request data for
                        // BlissPutProfileCall. The map must be mutable, or put throws.
                        blissProfile.put("card.profile.id", response.profileId);
                        authToken = response.securityToken;
                        profileId = response.profileId;
                        updateProfile(context);
                    } else {
                        // A bare BlissXMLResponse carries the rejected authentication's status
                        // code and description under HTTP 200.
                        BlissXMLResponse errorResponse = new BlissXMLResponse();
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

    public void updateProfile(Context context) throws BHNException, IOException {
        // Uses the current authToken, so when called from authenticate it gets the token just
        // stored.
        BlissPutProfileCall updateProfile = new BlissPutProfileCall(blissProfile, authToken);

        try {
            updateProfile.send(context);
            setResponse(updateProfile);

        } finally {
            updateProfile.disconnect();
        }
    }
}
