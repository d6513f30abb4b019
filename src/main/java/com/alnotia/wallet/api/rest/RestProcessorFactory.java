/*
 * Picks the ApiCallProcessor for an API call by comparing the call's key with fixed strings, and
 * returns a new processor instance on each request. Any key not listed falls back to
 * SimpleProcessor. The factory itself is a single instance, created lazily and reached through
 * getFactory, since its constructor is private.
 */
package com.alnotia.wallet.api.rest;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallProcessor;
import com.alnotia.wallet.api.rest.bag.gowallet.UpdateBagProcessor;
import com.alnotia.wallet.api.rest.facebook.gowallet.CheckEmailProcessor;
import com.alnotia.wallet.api.rest.facebook.gowallet.FacebookLoginProcessor;
import com.alnotia.wallet.api.rest.person.gowallet.SignUpProcessor;
import com.alnotia.wallet.api.rest.product.UpdateProductLineDBProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.GetPinProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.LoginProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.ResetPasswordProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.ValidateAccountProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.ValidateChallengeProcessor;
import com.alnotia.wallet.api.rest.security.gowallet.ValidatePinProcessor;

public class RestProcessorFactory {

    /**
     * Created by the first getFactory call; it holds no other state.
     */
    private static RestProcessorFactory factory;

    private RestProcessorFactory() {
    }

    public ApiCallProcessor getProcessor(ApiCall<?> apiCall) {
        // Keys are matched exactly and case-sensitively. getKey must not return null, or the first
        // equals call throws NullPointerException.
        String apiCallKey = apiCall.getKey();
        // Both sign-up keys share one processor.
        if (apiCallKey.equals("GO_WALLET_SIGN_UP") || apiCallKey.equals("FACEBOOK_SIGN_UP")) {
            return new SignUpProcessor();
        } else if (apiCallKey.equals("GO_WALLET_LOGIN")) {
            return new LoginProcessor();
        } else if (apiCallKey.equals("APP_LOGIN_FACEBOOK")) {
            return new FacebookLoginProcessor();
        } else if (apiCallKey.equals("CHANGE_PASSWORD")) {
            // The CHANGE_PASSWORD key is handled by ValidateAccountProcessor.
            return new ValidateAccountProcessor();
        } else if (apiCallKey.equals("CHECK_EMAIL_AVAILABILITY")) {
            return new CheckEmailProcessor();
        } else if (apiCallKey.equals("GW_VALIDATE_PIN")) {
            return new ValidatePinProcessor();
        } else if (apiCallKey.equals("GW_VALIDATE_QUESTION")) {
            return new ValidateChallengeProcessor();
        } else if (apiCallKey.equals("GET_BAG") ||
                apiCallKey.equals("UPDATE_CARD_BALANCE") ||
                apiCallKey.equals("UPDATE_CARD") ||
                apiCallKey.equals("ADD_CARD") ||
                apiCallKey.equals("REMOVE_CARD")){
            // These five keys share one processor.
            return new UpdateBagProcessor();
        } else if (apiCallKey.equals("READ_PRODUCT_LINE")) {
            return new UpdateProductLineDBProcessor();
        } else if (apiCallKey.equals("APP_GW_GET_PIN")) {
            return new GetPinProcessor();
        } else if (apiCallKey.equals("APP_RESET_PASSWORD")) {
            return new ResetPasswordProcessor();
        }
        else{
            // Any key not matched above, including unknown ones, gets the default processor.
            return new SimpleProcessor();
        }
    }

    public static RestProcessorFactory getFactory() {
        // The instance is created on first use; later calls return the same object.
        if (factory == null) {
            factory = new RestProcessorFactory();
        }
        return factory;
    }

}
