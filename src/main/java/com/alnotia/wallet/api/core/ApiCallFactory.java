package com.alnotia.wallet.api.core;

import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.exchange.ExchangeRequestInfo;
import com.alnotia.wallet.api.gson.facebook.FacebookInfo;
import com.alnotia.wallet.api.gson.person.Person;
import com.alnotia.wallet.api.gson.product.ProductLine;

import java.util.Date;
import java.util.Map;

/**
 * Each method only builds a call; it runs when passed to ApiCallManager.execute. Cards, persons,
 * maps and other arguments kept inside a call must be serializable, because the call is sent to
 * the service in an Intent.
 */
public interface ApiCallFactory {

	// APP LAYER SERVICES

	ApiCall<?> getSwticToGoWalletAccountCall(String sessionId);

	ApiCall<?> getValidatePinCall(String pin);

	ApiCall<?> getSecurityQuestionValidationCall(String answer, String question);

	ApiCall<?> getChangePasswordCall(String oldPassword, String newPassword);

	ApiCall<?> getGoWalletLoginCall(String email, String password, FacebookInfo fbInfo);

	ApiCall<?> getGoWalletSignUpCall(String email, String password, boolean newsletter, FacebookInfo fbInfo);

	ApiCall<?> getCreatePinCall(String pin, String confirmation, String question, String answer);

	ApiCall<?> getResetPasswordCall(String email);

	/**
	 * This method creates the call that authenticates an account with the
	 * card data entered by the user.
	 * 
	 * @param fields
	 *            The fields you inserted in the UI.
	 * 
	 * @return The ApiCall to be used with the ApiCallManager.
	 */
	ApiCall<?> getblissAuthenticateAccountWithCardNumber(
			final Map<String, String> fields);

	/**
	 * This method creates the call to get the status of a card
	 * 
	 * @param cardNumber
	 *            The card's number to browse
	 * @param cardExpiration
	 *            The card's expiration
	 * 
	 * @return The ApiCall to be used with the ApiCallManager
	 */
	 ApiCall<?> getGetBlissCardStatusCall(String cardNumber, String cardExpiration);

	/**
	 * The CVV2 code is the bank security code to avoid people trying to grab
	 * your card. This call sends the CVV2 validation of the card.
	 */
	ApiCall<?> getCardCvv2Call(final Map<String, String> params);

	/**
	 * This call is used to replace the PIN of a Visa Card
	 */
	ApiCall<?> getBlissSetPinVisa(final Map<String, String> params, String pin);

	/**
	 * Report a Visa Card as lost or stolen
	 */
	ApiCall<?> getBlissReportLostOrStolen(final Card card, final Map<String, String> params,
			final Map<String, String> visaData);

	/**
	 * This creates an API call for registering an user into a bliss card.
	 */
	ApiCall<?> getRegisterBlissCall(final Map<String, String> userData,
			final Map<String, String> options);

	/**
	 * Creates an API call to update a bliss card information in the server.
	 * Normally, when logged, the user can update their information (like
	 * address, state, etc) with this call.
	 */
	ApiCall<?> getUpdateBlissCall(final Map<String, String> newInfo,
			final Map<String, String> options);

	ApiCall<?> getGetBlissProfileCall(Map<String, String> profileData);

	ApiCall<?> getGetBlissTransactionsCall(final Map<String, String> fields,
			final Date startDate, final Date endDate);

	ApiCall<?> getGetBlissTransactionsWithLoginCall(Map<String, String> fields, Date startDate,
			Date endDate);

	ApiCall<?> getGetBlissTransactionsWithLoginVersionOneCall(
			final Map<String, String> fields, final Date startDate,
			final Date endDate);

	ApiCall<?> getBlissCardProfileCallUsingToken(final String token,
			final String cardNumber);

	ApiCall<?> getSetPinCall(String pin);

	ApiCall<?> getGetGWPinCall();
	
	ApiCall<?> getChangeChallengCall(String user, String challenge);

	ApiCall<?> getGWSecurityQuestionsCall();

	ApiCall<?> getClientVersionCall(String version);

	// BAG LAYER SERVICES

	ApiCall<?> getUpdateProductLineCacheCall(String lastUpdate);

	ApiCall<?> getGetBagCall();

	ApiCall<?> getQueryBagByCardCall(String cardNumber);

	/**
	 * Cards can be added three ways: without a query, as a listed retailer card or as a not-listed
	 * retailer card.
	 */
	ApiCall<?> getAddCardNoQueryCall(Card card);

	ApiCall<?> getRemoveCardCall(Card card);

	ApiCall<?> getUpdateCardCall(Card card);

	ApiCall<?> getAddListedRetailerCardCall(Card card);

	ApiCall<?> getUpdateProfileCall(Person person);

	ApiCall<?> getUpdateBalanceCall(Card card, ProductLine line);

	ApiCall<?> getExchangeCardCall(Card card, ExchangeRequestInfo request);

	ApiCall<?> getEligibleCardsForExchangeCall();

	ApiCall<?> getAddNotListedRetailerCardCall(Card card);

	ApiCall<?> getEligibleRetailers();

	ApiCall<?> getExchangeCardQuoteCall(Card card);

	/**
	 * This takes only a person id, unlike getUpdatePersonCall, which takes the whole Person.
	 */
	ApiCall<?> getUpdatePersonWithLastAccessCall(String personId);

	ApiCall<?> getUpdatePersonCall(Person person);

	ApiCall<?> getGetPersonCall();
	
	/**
	 * This overload takes the last-update timestamp as a String; the one below takes no argument.
	 */
	ApiCall<?> getQueryUpdatedProductLinesCall(String lastUpdate);
	
	ApiCall<?> getQueryUpdatedProductLinesCall();
	
	ApiCall<?> getReadProductLineApiCall(String upc);
	
	ApiCall<?> getServerConfigDetailsCall();
}
