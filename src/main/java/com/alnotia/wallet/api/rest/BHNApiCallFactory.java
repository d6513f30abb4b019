/*
 * Builds ready-to-run ApiCall objects for the wallet's REST operations: login and sign-up, the
 * person record, PIN and security challenges, the card bag, product lines, card exchange, client
 * version, server configuration and the Bliss card services. One shared instance is created on
 * demand by getFactory, and the private constructor keeps other code from making more. Each method
 * wraps its arguments in a newly constructed call object and returns it typed only as ApiCall<?>.
 * Beyond the instance itself the factory keeps no state, and only getAddNotListedRetailerCardCall
 * changes an argument before handing it on.
 */
package com.alnotia.wallet.api.rest;

import com.alnotia.wallet.api.core.ApiCall;
import com.alnotia.wallet.api.core.ApiCallFactory;
import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.bag.CardAccountType;
import com.alnotia.wallet.api.gson.exchange.ExchangeRequestInfo;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.rest.bag.QueryBagByCardCall;
import com.alnotia.wallet.api.rest.bag.gowallet.AddCardCall;
import com.alnotia.wallet.api.rest.bag.gowallet.AddCardNoQueryCall;
import com.alnotia.wallet.api.rest.bag.gowallet.AddListedRetailerCardCall;
import com.alnotia.wallet.api.rest.bag.gowallet.GetBagCall;
import com.alnotia.wallet.api.rest.bag.gowallet.RemoveCardCall;
import com.alnotia.wallet.api.rest.bag.gowallet.UpdateCardBalanceCall;
import com.alnotia.wallet.api.rest.bag.gowallet.UpdateCardCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardAuthCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardProfileCall;
import com.alnotia.wallet.api.rest.bliss.BlissCardStatusCall;
import com.alnotia.wallet.api.rest.bliss.BlissSetPinVisa;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadCVV2Call;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadProfileCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadTransactionHistoryCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadTransactionHistoryWithLoginCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissLoadTransactionHistoryWithUserLoginCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissRegCardCall;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissReportLostOrStolen;
import com.alnotia.wallet.api.rest.bliss.gowallet.BlissUpdateProfileCall;
import com.alnotia.wallet.api.rest.client.CheckClientVersionCall;
import com.alnotia.wallet.api.rest.exchange.gowallet.ExchangeCard;
import com.alnotia.wallet.api.rest.exchange.gowallet.GetEligibleCardsForExchange;
import com.alnotia.wallet.api.rest.exchange.gowallet.GetEligibleRetailers;
import com.alnotia.wallet.api.rest.exchange.gowallet.GetExchangeQuote;
import com.alnotia.wallet.api.rest.facebook.gowallet.SwitchToGoWalletCall;
import com.alnotia.wallet.api.rest.person.PutPersonCall;
import com.alnotia.wallet.api.rest.person.ReadPersonCall;
import com.alnotia.wallet.api.rest.person.ReadServerConfigCall;
import com.alnotia.wallet.api.rest.person.gowallet.UpdatePersonWithLastAccessCall;
import com.alnotia.wallet.api.rest.person.gowallet.UpdateProflieCall;
import com.alnotia.wallet.api.rest.product.QueryProductLinesByType;
import com.alnotia.wallet.api.rest.product.QueryUpdatedProductLinesCall;
import com.alnotia.wallet.api.rest.product.ReadProductLineCall;
import com.alnotia.wallet.api.rest.product.gowallet.UpdateProductLineCache;
import com.alnotia.wallet.api.rest.security.gowallet.ChangeChallengeCall;
import com.alnotia.wallet.api.rest.security.gowallet.ChangePaswordCall;
import com.alnotia.wallet.api.rest.security.gowallet.CreatePinCall;
import com.alnotia.wallet.api.rest.security.gowallet.GWGetPinCall;
import com.alnotia.wallet.api.rest.security.gowallet.GWGetSecurityChallengeQuestionsCall;
import com.alnotia.wallet.api.rest.security.gowallet.GWLoginCall;
import com.alnotia.wallet.api.rest.security.gowallet.GWResetPasswordCall;
import com.alnotia.wallet.api.rest.security.gowallet.GWSetPin;
import com.alnotia.wallet.api.rest.security.gowallet.GWSignUpCall;
import com.alnotia.wallet.api.rest.security.gowallet.GWValidatePin;
import com.alnotia.wallet.api.rest.security.gowallet.GWValidateSecurityChallenge;

import java.util.Date;
import java.util.Map;

/**
 * A static factory that builds REST service requests given appropriate parameters.
 */
public class BHNApiCallFactory implements ApiCallFactory {

    /**
     * The shared instance is null until the first getFactory call and is set only inside that
     * method while still null. Typed as the interface, it exposes only ApiCallFactory methods to
     * callers.
     */
    private static ApiCallFactory factory;

    /**
     * Private constructor to enforce singleton.
     */
    private BHNApiCallFactory() {
        // Nothing to do.
    }

    /**
     * Get the singleton version of the factory.
     *
     * @return the singleton version of the factory.
     */
    public static ApiCallFactory getFactory() {
        // Lazy creation: the first call builds the instance, and later calls skip this branch and
        // return the same object.
        if (factory == null) {
            factory = new BHNApiCallFactory();
        }
        return factory;
    }

    // Login and sign-up calls
    @Override
    public ApiCall<?> getGoWalletLoginCall(String email, String password, FacebookInfo fbInfo) {
        // Returns a new GWLoginCall on every invocation, with the Facebook details passed
        // alongside email and password.
        return new GWLoginCall(email, password, fbInfo);
    }

    @Override
    public ApiCall<?> getGoWalletSignUpCall(String email, String password, boolean agreeToEmailPromotions,
                                            FacebookInfo fbInfo) {
        // The boolean agreeToEmailPromotions is passed through as the third constructor argument,
        // between the password and the Facebook details.
        return new GWSignUpCall(email, password, agreeToEmailPromotions, fbInfo);
    }

    // Account settings calls for the Person record
    @Override
    public ApiCall<?> getGetPersonCall() {
        // No arguments are passed, so nothing here identifies a person; a fresh ReadPersonCall is
        // made each time.
        return new ReadPersonCall();
    }
    
    @Override
    public ApiCall<?> getUpdatePersonCall(Person personIn) {
        return new PutPersonCall(personIn);
    }

    @Override
    public ApiCall<?> getUpdateProfileCall(Person person) {
        // Builds UpdateProflieCall, a different class from the PutPersonCall used by
        // getUpdatePersonCall, though both take a Person.
        return new UpdateProflieCall(person);
    }

    @Override
    public ApiCall<?> getChangePasswordCall(String oldPassword, String newPassword) {
        // Both arguments are Strings, so swapping old and new password would still compile; the
        // order is old first, then new.
        return new ChangePaswordCall(oldPassword, newPassword);
    }

    @Override
    public ApiCall<?> getChangeChallengCall(String question, String answer) {
        // Question comes before answer, the same order GWValidateSecurityChallenge receives
        // further down.
        return new ChangeChallengeCall(question, answer);
    }

    @Override
    public ApiCall<?> getSetPinCall(String pin) {
        return new GWSetPin(pin);
    }

    @Override
    public ApiCall<?> getValidatePinCall(String pin) {
        return new GWValidatePin(pin);
    }

    @Override
    public ApiCall<?> getSwticToGoWalletAccountCall(String password) {
        // Only the password is passed to SwitchToGoWalletCall.
        return new SwitchToGoWalletCall(password);
    }

    // Calls for the Bag object
    @Override
    public ApiCall<?> getGetBagCall() {
        return new GetBagCall();
    }

    @Override
    public ApiCall<?> getAddNotListedRetailerCardCall(Card card) {
        // This writes into the caller's Card object, not a copy, so after return the caller's card
        // has accountType GIFT_CARD whatever it held before. A null card throws
        // NullPointerException here, before any call object exists.
        card.accountType = CardAccountType.GIFT_CARD;
        return new AddCardCall(card);
    }

    @Override
    public ApiCall<?> getAddListedRetailerCardCall(Card card) {
        // Unlike the not-listed path above, the card's accountType is left as the caller set it.
        return new AddListedRetailerCardCall(card);
    }

    @Override
    public ApiCall<?> getAddCardNoQueryCall(Card providedCard) {
        return new AddCardNoQueryCall(providedCard);
    }


    // Product Line queries
    @Override
    public ApiCall<?> getQueryUpdatedProductLinesCall() {
        // The no-argument overload builds QueryProductLinesByType with GIFT_CARD and 0, whereas
        // the String overload further down builds QueryUpdatedProductLinesCall; the argument list
        // alone picks the class.
        return new QueryProductLinesByType(CardAccountType.GIFT_CARD, 0);
    }

    @Override
    public ApiCall<?> getReadProductLineApiCall(String productLineId) {
        return new ReadProductLineCall(productLineId);
    }

    /////////////////////////////////////////////////
    // BLISS API's
    /////////////////////////////////////////////////

    @Override
    public ApiCall<?> getGetBlissCardStatusCall(String cardNumber, String expDate) {
        return new BlissCardStatusCall(cardNumber, expDate);
    }

    @Override
    public ApiCall<?> getRegisterBlissCall(Map<String, String> card, Map<String, String> profile) {
        return new BlissRegCardCall(card, profile);
    }
    
    @Override
    public ApiCall<?> getUpdateBalanceCall(Card card, ProductLine productLine) {
        // Takes both the card and its product line; neither is altered here.
        return new UpdateCardBalanceCall(card, productLine);
    }        
    
    @Override
    public ApiCall<?> getUpdateCardCall(Card card) {
        return new UpdateCardCall(card);
    }

    @Override
    public ApiCall<?> getRemoveCardCall(Card card) {
        return new RemoveCardCall(card);
    }
    
    // Bliss profile
    @Override
    public ApiCall<?> getGetBlissProfileCall(Map<String, String> blissAuth) {
        // The auth map is passed on by reference; the factory reads no keys from it.
        return new BlissLoadProfileCall(blissAuth);
    } 

    @Override
    public ApiCall<?> getUpdateBlissCall(Map<String, String> auth, Map<String, String> profile) {
        return new BlissUpdateProfileCall(auth, profile);
    }
    
    // Bliss transactions
    @Override
    public ApiCall<?> getGetBlissTransactionsCall(Map<String, String> blissAuth, Date startDate, Date endDate) {
        // Three transaction-history methods share the parameters auth map, start date and end
        // date. They differ only in the class built: plain, WithLogin, and WithUserLogin for the
        // VersionOne method.
        return new BlissLoadTransactionHistoryCall(blissAuth, startDate, endDate);
    }

    @Override
    public ApiCall<?> getGetBlissTransactionsWithLoginCall(Map<String, String> blissAuth, Date startDate, Date endDate) {
        return new BlissLoadTransactionHistoryWithLoginCall(blissAuth, startDate, endDate);
    }

    @Override
    public ApiCall<?> getGetBlissTransactionsWithLoginVersionOneCall(Map<String, String> blissAuth, Date startDate, Date endDate) {
        return new BlissLoadTransactionHistoryWithUserLoginCall(blissAuth, startDate, endDate);
    }

    @Override
    public ApiCall<?> getBlissReportLostOrStolen(Card bagCard, Map<String, String> params, Map<String, String> blissAuth) {
        // Arguments go in as card, extra parameters, then auth map; the two maps share a type, so
        // swapping them would still compile.
        return new BlissReportLostOrStolen(bagCard, params, blissAuth);
    }

    @Override
    public ApiCall<?> getCreatePinCall(String pin, String question, String answer, String phone) {
        // All four arguments are Strings passed in the order pin, question, answer, phone, so the
        // compiler cannot catch a swap.
        return new CreatePinCall(pin, question, answer, phone);
    }

    @Override
    public ApiCall<?> getSecurityQuestionValidationCall(String question, String answer) {
        return new GWValidateSecurityChallenge(question, answer);
    }

    // Bliss card security code
    @Override
    public ApiCall<?> getCardCvv2Call(Map<String, String> blissAuth) {
        return new BlissLoadCVV2Call(blissAuth);
    }

    @Override
    public ApiCall<?> getQueryUpdatedProductLinesCall(String lastUpdatedTime) {
        // Overload taking a timestamp string; like the no-argument form it passes 0 as the second
        // constructor argument.
        return new QueryUpdatedProductLinesCall(lastUpdatedTime, 0);
    }

    @Override
    public ApiCall<?> getUpdateProductLineCacheCall(String lastUpdateTime) {
        // Builds UpdateProductLineCache from a timestamp string alone, with no second argument.
        return new UpdateProductLineCache(lastUpdateTime);
    }

    @Override
    public ApiCall<?> getClientVersionCall(String clientVersion) {
        return new CheckClientVersionCall(clientVersion);
    }

    @Override
    public ApiCall<?> getResetPasswordCall(String emailAddress) {
        return new GWResetPasswordCall(emailAddress);
    }

    @Override
    public ApiCall<?> getQueryBagByCardCall(String cardNumber) {
        return new QueryBagByCardCall(cardNumber);
    }

    @Override
    public ApiCall<?> getblissAuthenticateAccountWithCardNumber(Map<String, String> params) {
        return new BlissCardAuthCall(params);
    }

    @Override
    public ApiCall<?> getBlissCardProfileCallUsingToken(String profileId, String token) {
        // profileId comes before token, and both are Strings.
        return new BlissCardProfileCall(profileId, token);
    }

    @Override
    public ApiCall<?> getBlissSetPinVisa(Map<String, String> authParams, String token) {
        // Takes an auth map plus a separate token string.
        return new BlissSetPinVisa(authParams, token);
    }

    @Override
    public ApiCall<?> getUpdatePersonWithLastAccessCall(String personId) {
        return new UpdatePersonWithLastAccessCall(personId);
    }

    @Override
    public ApiCall<?> getServerConfigDetailsCall() {
        return new ReadServerConfigCall();
    }

    @Override
    public ApiCall<?> getGetGWPinCall() {
        return new GWGetPinCall();
    }

    @Override
    public ApiCall<?> getGWSecurityQuestionsCall() {
        return new GWGetSecurityChallengeQuestionsCall();
    }

    @Override
    public ApiCall<?> getEligibleCardsForExchangeCall() {
        return new GetEligibleCardsForExchange();
    }

    @Override
    public ApiCall<?> getExchangeCardQuoteCall(Card baseCard) {
        // The quote call needs only the base card, while getExchangeCardCall also passes an
        // ExchangeRequestInfo.
        return new GetExchangeQuote(baseCard);
    }

    @Override
    public ApiCall<?> getExchangeCardCall(Card baseCard, ExchangeRequestInfo header) {
        return new ExchangeCard(baseCard, header);
    }

    @Override
    public ApiCall<?> getEligibleRetailers() {
        // Takes no arguments and returns a new GetEligibleRetailers on each call.
        return new GetEligibleRetailers();
    }
}
