/*
 * Defines the contract for one serializable request to the wallet back end, together with the
 * string keys that name each kind of request. ApiCallManager puts an instance into an Intent as a
 * Serializable extra. ApiCallService reads it back and hands it to a processor. On failure, the
 * service reads the error object and response code from that same instance. The type parameter is
 * the response type and must itself be Serializable.
 */
package com.alnotia.wallet.api.core;

import android.content.Context;

import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

import java.io.IOException;
import java.io.Serializable;

/**
 * Both the call and its response type are Serializable because the call travels to the service
 * inside an Intent extra. Any field added to an implementation must be Serializable or transient,
 * or writing the Intent extra fails.
 */
public interface ApiCall<T extends Serializable> extends Serializable {

	/**
	 * Each constant is the key of one kind of call, and every value in this list is distinct.
	 * Several values differ from their constant's name, so the value, not the name, is what gets
	 * compared or logged.
	 */
	String APP_SIGN_UP = "APP_SIGN_UP";
	String LOOKUP_ACCOUNT = "LOOKUP_ACCOUNT";
	String APP_LOGIN = "APP_LOGIN";
	String APP_LOGIN_FACEBOOK = "APP_LOGIN_FACEBOOK";
	String APP_RESET_PASSWORD = "APP_RESET_PASSWORD";
	String APP_CHANGE_PASSWORD = "APP_CHANGE_PASSWORD";
	String APP_GET_PIN = "APP_GET_PIN";
	String APP_FACEBOOK_CONVERT = "APP_FACEBOOK_CONVERT";
	String APP_GET_SECURITY_QUESTIONS = "APP_GET_SECURITY_QUESTIONS";
	String APP_GW_GET_PIN = "APP_GW_GET_PIN";

	String GO_WALLET_LOGIN = "GO_WALLET_LOGIN";
	String GO_WALLET_SIGN_UP = "GO_WALLET_SIGN_UP";
	String FACEBOOK_LOGIN = "FACEBOOK_LOGIN";
	String FACEBOOK_SIGN_UP = "FACEBOOK_SIGN_UP";
	String CHECK_EMAIL_AVAILABILITY = "CHECK_EMAIL_AVAILABILITY";
	/**
	 * The value here is CREATE_CERTIFICATE, not the constant's name.
	 */
	String CLIENT_CERTIFICATE = "CREATE_CERTIFICATE";
	String BLISS_AUTH_CARD = "BLISS_AUTH_CARD";
	String BLISS_LOGIN_USER = "BLISS_LOGIN_USER";
	String BLISS_LOGIN_USER_VERSION_ONE = "BLISS_LOGIN_USER_VERSION_ONE";
	String BLISS_LOGIN_CARD = "BLISS_LOGIN_CARD";
	String BLISS_REGISTER_USER = "BLISS_REGISTER_USER";
	String UPDATE_PROFILE = "UPDATE_PROFILE";
	String GW_SET_PIN = "GW_SET_PIN";
	String VALIDATE_PIN = "VALIDATE_PIN";
	String VALIDATE_QUESTION = "VALIDATE_QUESTION";
	String GW_VALIDATE_QUESTION = "GW_VALIDATE_QUESTION";

	String SET_PIN = "SET_PIN";
	String CREATE_PIN = "CREATE_PIN";
	String CHANGE_PASSWORD = "CHANGE_PASSWORD";
	String SET_PASSWORD = "SET_PASSWORD";
	String VALIDATE_PASSWORD = "VALIDATE_PASSWORD";
	String VERIFY_OLD_PASSWORD = "VERIFY_OLD_PASSWORD";
	String RESET_PASSWORD = "RESET_PASSWORD";
	String GET_CHALLENGE = "GET_CHALLENGE";
	String CHANGE_CHALLENGE = "CHANGE_CHALLENGE";
	String ADD_CHALLENGE = "ADD_CHALLENGE";
	String REMOVE_CHALLENGE = "REMOVE_CHALLENGE";
	String SEND_EMAIL = "SEND_EMAIL";
	/**
	 * The value here is GET_CLIENT_VERSION, not the constant's name.
	 */
	String CHECK_CLIENT_VERSION = "GET_CLIENT_VERSION";
	String GW_VALIDATE_PIN = "GW_VALIDATE_PIN";
	String GET_ACCOUNT = "GET_ACCOUNT";
	String READ_ACCOUNT = "READ_ACCOUNT";
	String UPDATE_PERSON_WITH_LAST_ACCESS = "UPDATE_PERSON_WITH_LAST_ACCESS";
	String UPDATE_CARD_BALANCE = "UPDATE_CARD_BALANCE";
	/**
	 * This value, BLISS_REPORT_LOST_OR_STOLEN, is a different key from BLISS_REPORT_LOST_STOLEN
	 * below.
	 */
	String BLISS_REPORT_L_OR_S = "BLISS_REPORT_LOST_OR_STOLEN";
	String READ_SERVER_CONFIG = "READ_SERVER_CONFIG";

	String BLISS_GET_CARD_STATUS = "BLISS_GET_CARD_STATUS";
	String BLISS_CARD_CVV2 = "BLISS_CARD_CVV2";
	String BLISS_SET_PIN_VISA = "BLISS_SET_PIN_VISA";
	String BLISS_REPORT_LOST_STOLEN = "BLISS_REPORT_LOST_STOLEN";
	String BLISS_TRANSACTION_SET = "BLISS_TRANSACTION_SET";
	String BLISS_TRANSACTION_SET_WITH_LOGIN = "BLISS_TRANSACTION_SET_WITH_LOGIN";
	String BLISS_TRANSACTION_SET_WITH_USER_LOGIN = "BLISS_TRANSACTION_SET_WITH_USER_LOGIN";
	/**
	 * The value here is BLISS_UPDATE_USER, which is a different key from UPDATE_PROFILE.
	 */
	String BLISS_UPDATE_PROFILE = "BLISS_UPDATE_USER";
	String BLISS_READ_PROFILE = "BLISS_READ_PROFILE";
	String GO_WALLET_GET_LOGIN_FROM_PERSON = "GO_WALLET_GET_LOGIN_FROM_PERSON";
	String SWITCH_TO_GO_WALLET_ACCOUNT = "SWITCH_TO_GO_WALLET_ACCOUNT";

	String BLISS_TR_CVV2 = "BLISS_TR_CVV2";
	String BLISS_TR_REGISTER = "BLISS_TR_REGISTER";
	String BLISS_TR_LOAD_PROFILE = "BLISS_TR_LOAD_PROFILE";
	String BLISS_TR_UPDATE_PROFILE = "BLISS_TR_UPDATE_PROFILE";
	String BLISS_TR_LOAD_TRANSACTIONS = "BLISS_TR_LOAD_TRANSACTIONS";

	// BAG Layer

	String ADD_CARD = "ADD_CARD";
	String ADD_CARD_NO_QUERY = "ADD_CARD_NO_QUERY";
	String REMOVE_CARD = "REMOVE_CARD";
	String UPDATE_CARD = "UPDATE_CARD";
	String UPDATE_BAG = "UPDATE_BAG";
	String EXCHANGE_CARD = "EXCHANGE_CARD";
	String UPDATE_PRODUCT_LINE_CACHE = "UPDATE_PRODUCT_LINE_CACHE";
	String EXCHANGE_CARD_URL = "EXCHANGE_CARD_URL";
	String GET_QUOTE = "GET_QUOTE";
	String EXCHANGE_ELIGIBLE_RETAILERS = "EXCHANGE_ELIGIBLE_RETAILERS";
	String EXCHANGE_ELIGIBLE_RETAILERS_URL = "EXCHANGE_ELIGIBLE_RETAILERS_URL";
	String GET_ELIGIBLE_CARDS = "GET_ELIGIBLE_CARDS";
	String GET_ELIGIBLE_CARDS_URL = "GET_ELIGIBLE_CARDS_URL";
	String GET_QUOTE_URL = "GET_QUOTE_URL";

	String READ_BAG = "READ_BAG";
	String GET_BAG = "GET_BAG";
	String CREATE_BAG = "CREATE_BAG";
	String PUT_BAG = "PUT_BAG";

	String QUERY_PERSON_BY_MAIL = "QUERY_PERSON_BY_MAIL";
	String READ_PERSON = "READ_PERSON";
	String CREATE_PERSON = "CREATE_PERSON";
	String PUT_PERSON = "PUT_PERSON";

	String QUERY_LOGIN_BY_USERNAME = "QUERY_LOGIN_BY_USERNAME";
	String QUERY_LOGIN_BY_PERSON = "QUERY_LOGIN_BY_PERSON";
	String READ_LOGIN = "READ_LOGIN";
	String CREATE_LOGIN = "CREATE_LOGIN";
	String PUT_LOGIN = "PUT_LOGIN";

	String QUERY_UDPATED_PRODUCT_LINES = "QUERY_UDPATED_PRODUCT_LINES";
	String QUERY_PRODUCT_LINE_BY_TYPE = "QUERY_PRODUCT_LINE_BY_TYPE";
	String READ_PRODUCT_LINE = "READ_PRODUCT_LINE";
	String QUERY_PRODUCT_LINE_BY_UPC = "QUERY_PRODUCT_LINE_BY_UPC";
	String QUERY_BAG_BY_CARD_URL = "QUERY_BAG_BY_CARD_URL";
	String QUERY_BAG_BY_PERSON_URL = "QUERY_BAG_BY_PERSON_URL";

	/**
	 * The response getters below describe the outcome of this request, so they are read after it
	 * has run.
	 */
	void send(Context context) throws BHNException, IOException;

	T getResponse() throws IOException;

	String getResponseError() throws IOException;

	String getResponseErrorMessage() throws IOException;

	/**
	 * ApiCallService calls this after a BHNException. A null result adds no details, while a
	 * non-null one must carry a non-null additionalDetails list, because its size is read.
	 */
	ErrorResponse getResponseErrorObject() throws IOException;

	String getResponseMessage() throws IOException;

	/**
	 * ApiCallService stores this value under EXTRA_ERROR_OBJECT_CODE when the error object has no
	 * additional details.
	 */
	int getResponseCode() throws IOException;

	void disconnect();

	/**
	 * ApiCallManager writes this key next to the call id in its debug log.
	 */
	String getKey();
}
