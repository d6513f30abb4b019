/*
 * Holds the mobile API endpoint URLs as string constants, each built by appending a path, and
 * sometimes a query string, to one shared base URL. Many URLs carry brace-wrapped tokens such as
 * {pin} or {card.number}, defined at the end of the class, which stay in the string as literal
 * text. Callers must replace each token with a real value before sending a request. Every field is
 * a compile-time constant, so all concatenation is done by the compiler.
 */
package com.alnotia.wallet.api.rest;

/**
 * URLs of the mobile REST API and the placeholders substituted into them.
 */
public class ApiCallURL {

    // Base URL of the mobile API
    public static final String GOWALLET_TENANT_ID = "YOUR_TENANT_ID";
    /**
     * Every other URL starts with this prefix, so changing it moves the whole API to another host
     * or path.
     */
    public static final String APP_SERVICES_BASE_URL = "https://api.cardapp.example/v1";

    // Account APIs
    public static final String APP_LOGIN_URL = APP_SERVICES_BASE_URL + "/loginUser";
    public static final String APP_SIGN_UP_URL = APP_SERVICES_BASE_URL + "/signUp";

    /**
     * CLIENT_VERSION is declared further down but is read through the class name, which avoids the
     * illegal forward-reference error. The value comes out right because both are constant
     * expressions folded at compile time; a placeholder computed at run time would still be null
     * here and be embedded as "null". Before substitution the result is base +
     * /mobileClientInfo?clientAppCurrentVersion={clientVersion}&clientType=ANDROID.
     */
    public static final String APP_GET_CLIENT_INFO_URL = APP_SERVICES_BASE_URL + "/mobileClientInfo?clientAppCurrentVersion=" + ApiCallURL.CLIENT_VERSION + "&clientType=ANDROID";

    public static final String APP_GET_CONFIG_DETAILS_URL = APP_SERVICES_BASE_URL + "/configuration";

    /**
     * Same string as APP_SET_USER_DETAILS_URL, so the URL alone does not tell a read from a write.
     */
    public static final String APP_GET_USER_DETAILS_URL = APP_SERVICES_BASE_URL + "/user";
    public static final String APP_SET_USER_DETAILS_URL = APP_SERVICES_BASE_URL + "/user";
    public static final String APP_CHANGE_PASSWORD_URL = APP_SERVICES_BASE_URL + "/user/password";
    public static final String APP_ADD_SECURITY_CHALLENGE_URL = APP_SERVICES_BASE_URL + "/user/securityChallenges";
    public static final String APP_REMOVE_SECURITY_CHALLENGE_URL = APP_SERVICES_BASE_URL + "/user/deleteSecurityChallenge";
    /**
     * Identical to APP_GET_PIN_URL, just as the add and get security challenge URLs share one
     * path.
     */
    public static final String APP_SET_PIN_URL = APP_SERVICES_BASE_URL + "/user/pin";
    public static final String APP_VALIDATE_SECURITY_CHALLENGE_URL = APP_SERVICES_BASE_URL + "/user/validateSecurityChallenge";
    public static final String APP_GET_CHALLENGES_URL = APP_SERVICES_BASE_URL + "/user/securityChallenges";
    public static final String APP_VERIFY_PIN_URL = APP_SERVICES_BASE_URL + "/user/validatePin";
    public static final String APP_GET_PIN_URL = APP_SERVICES_BASE_URL + "/user/pin";

    /**
     * The {accountId} token is written inline here; its text matches ACCOUNT_ID_PARAM, so that
     * constant can be used to find and replace it.
     */
    public static final String APP_READ_ACCOUNT_URL = APP_SERVICES_BASE_URL + "/account/{accountId}";

    /**
     * Only PRODUCT_LINE_TYPE is substituted, while maximum=1000, first=0 and the en_US locale are
     * fixed; PRODUCT_LINE_TYPE has the same text as ACCOUNT_TYPE_PARAM, so either constant locates
     * the token.
     */
    public static final String APP_QUERY_ALL_PRODUCT_LINES_URL = APP_SERVICES_BASE_URL + "/productLines?summary.accountType=" + ApiCallURL.PRODUCT_LINE_TYPE +
            "&maximum=1000&summary.locale=en_US&first=0";
    /**
     * Two tokens to fill: {lastCacheUpdateTime} inside the ge(details.updatedTimestamp, …) filter
     * and {first} at the end, so substituting 0 for {first} leaves the tail ...&first=0.
     */
    public static final String APP_QUERY_UPDATED_PRODUCT_LINES_URL = APP_SERVICES_BASE_URL + "/productLines?ge" + "(details.updatedTimestamp,"
            + ApiCallURL.PRODUCT_LINE_UPDATETIME + ")&maximum=1000&summary.locale=en_US&first=" + ApiCallURL.QUERY_INDEX;
    public static final String APP_READ_PRODUCT_LINE_URL = APP_SERVICES_BASE_URL + "/productLine/" + ApiCallURL.PRODUCT_LINE_ID_PARAM;

    /**
     * Needs three substitutions, {productLineId}, {accountNumber} and {pin}, while accountType is
     * fixed to GIFT_CARD.
     */
    public static final String APP_QUERY_ACCOUNTS_URL = APP_SERVICES_BASE_URL + "/accounts?productLineId=" + ApiCallURL.PRODUCT_LINE_ID_PARAM +
            "&accountNumber=" + ApiCallURL.ACCOUNT_NUMBER_PARAM + "&pin=" + ApiCallURL.PIN_PARAM + "&accountType=GIFT_CARD";

    public static final String APP_CREATE_BAG_URL = APP_SERVICES_BASE_URL + "/user/bags";
    public static final String APP_READ_BAG_URL = APP_SERVICES_BASE_URL + "/user/bag";
    public static final String APP_UPDATE_BAG_URL = APP_SERVICES_BASE_URL + "/user/bag";

    /**
     * The card exchange and quote URLs are the same string, ending in a slash.
     */
    public static final String APP_EXCHANGE_CARD_URL = APP_SERVICES_BASE_URL + "/exchange/";
    public static final String APP_EXCHANGE_GET_QUOTE_URL = APP_SERVICES_BASE_URL + "/exchange/";
    public static final String APP_ELIGIBLE_CARDS_URL = APP_SERVICES_BASE_URL + "/user/bag/exchangeEligible";
    public static final String APP_EXCHANGE_ELIGIBLE_BRANDS = APP_SERVICES_BASE_URL + "/exchange/productLines";

    // Facebook account conversion and password reset
    public static final String APP_FACEBOOK_CONVERT_URL = APP_SERVICES_BASE_URL + "/user/convertFromFacebook";
    public static final String APP_RESET_PASSWORD_URL = APP_SERVICES_BASE_URL + "/resetPassword";

    /**
     * The card number goes into the {cardNumber} token of the query string.
     */
    public static final String APP_QUERY_BAGS_URL = APP_SERVICES_BASE_URL + "/getBagCount?cardNumber=" + ApiCallURL.CARD_NUMBER_PARAM;

    // updating login credentials
    public static final String APP_READ_LOGIN_ACCOUNT_URL = APP_SERVICES_BASE_URL + "/";
    public static final String APP_UPDATE_LOGIN_ACCOUNT_URL = APP_SERVICES_BASE_URL + "/";
    public static final String APP_SET_PASSWORD_URL = APP_SERVICES_BASE_URL + "/";

    public static final String APP_SHOP_GET_PRODUCTS_URL = APP_SERVICES_BASE_URL + "/productServices/getProducts";
    public static final String APP_SHOP_GET_PRODUCTS_VERSION_URL = APP_SERVICES_BASE_URL + "/productServices/getVersion";
    public static final String APP_SHOP_READ_PRODUCT_URL = APP_SERVICES_BASE_URL + "/productServices/getProduct";
    public static final String APP_SHOP_GET_RETAILERS_URL = APP_SERVICES_BASE_URL + "/productServices/getRetailers";
    public static final String APP_SHOP_GET_RETAILERS_VERSION_URL = APP_SERVICES_BASE_URL + "/productServices/getRetailerVersion";
    public static final String APP_SHOP_POST_TO_WALL_URL = APP_SERVICES_BASE_URL + "/postToFacebookWall";
    public static final String APP_SHOP_GET_CART_TOTAL_URL = APP_SERVICES_BASE_URL + "/cart/getTotal";
    public static final String APP_SHOP_CART_CLEAR_URL = APP_SERVICES_BASE_URL + "/cart/clear";
    public static final String APP_SHOP_CART_CHECKOUT_URL = APP_SERVICES_BASE_URL + "/cart/checkout";
    public static final String APP_SHOP_ADD_ACCOUNT_URL = APP_SERVICES_BASE_URL + "/accountServices/addAccount";
    public static final String APP_SHOP_DELIVERY_NOTIFICATION_URL = APP_SERVICES_BASE_URL + "/cart/addItemDeliveryNotification";
    public static final String APP_SHOP_ADD_CART_ITEM_URL = APP_SERVICES_BASE_URL + "/cart/addItem";
    public static final String APP_SHOP_ADD_DATA_ITEM_URL = APP_SERVICES_BASE_URL + "/cart/addItemData";

    // BLISS API'S
    public static final String APP_BLISS_AUTHENTICATE_URL = APP_SERVICES_BASE_URL + "/bliss/authenticateAccount";
    public static final String APP_BLISS_REGISTER_URL = APP_SERVICES_BASE_URL + "/bliss/registerUserProfile";
    /**
     * Card number and expiry go into {card.number} and {card.expiration}, while channel.id=EWALLET
     * is fixed. The dots and braces in these tokens are regular-expression metacharacters, so they
     * need quoting with String.replaceAll, whereas String.replace matches them literally.
     */
    public static final String APP_BLISS_CARD_STATUS_URL = APP_SERVICES_BASE_URL + "/bliss/cardStatus?card.number=" + ApiCallURL.BLISS_CARD_NUMBER_PARAM + "&card.expiration="
            + ApiCallURL.BLISS_CARD_EXP_PARAM + "&channel.id=EWALLET";
    public static final String APP_BLISS_CARD_PROFILE_URL = APP_SERVICES_BASE_URL + "/bliss/cardProfile";
    public static final String APP_BLISS_UPDATE_PROFILE_URL = APP_SERVICES_BASE_URL + "/bliss/updateCardProfile";
    public static final String APP_BLISS_GET_TRANSACTIONS_URL = APP_SERVICES_BASE_URL + "/bliss/transactionHistory";
    public static final String APP_BLISS_REPORT_LOST_STOLEN_URL = APP_SERVICES_BASE_URL + "/bliss/reportLostOrStolenCard";
    public static final String APP_BLISS_GET_CVV2_URL = APP_SERVICES_BASE_URL + "/bliss/securityCode";
    public static final String APP_BLISS_CARD_LOGIN_URL = APP_SERVICES_BASE_URL + "/bliss/loginCard";
    public static final String APP_BLISS_USER_LOGIN_URL = APP_SERVICES_BASE_URL + "/";
    public static final String APP_BLISS_USER_LOGIN_V1_URL = APP_SERVICES_BASE_URL + "/bliss/eWalletLogin";
    public static final String APP_BLISS_SET_CARD_PIN_URL = APP_SERVICES_BASE_URL + "/bliss/setCardPIN";

    /**
     * Substitution tokens are plain text in braces and are matched only by exact text. Editing one
     * changes the URLs that concatenate it, but not the inline {accountId} in
     * APP_READ_ACCOUNT_URL.
     */
    public static final String EMAIL_PARAM = "{email}";
    public static final String USERNAME_PARAM = "{username}";
    public static final String ACCOUNT_ID_PARAM = "{accountId}";
    public static final String ACCOUNT_TYPE_PARAM = "{accountType}";
    public static final String ACCOUNT_NUMBER_PARAM = "{accountNumber}";
    public static final String PERSON_ID_PARAM = "{personId}";
    public static final String PIN_PARAM = "{pin}";
    public static final String BAG_ID_PARAM = "{bagId}";
    public static final String CARD_NUMBER_PARAM = "{cardNumber}";
    public static final String PRODUCT_LINE_ID_PARAM = "{productLineId}";
    public static final String PRODUCT_LINE_TYPE = "{accountType}";
    /**
     * Fills the first= value of APP_QUERY_UPDATED_PRODUCT_LINES_URL.
     */
    public static final String QUERY_INDEX =  "{first}";
    public static final String PRODUCT_LINE_UPDATETIME = "{lastCacheUpdateTime}";
    public static final String PRODUCT_LINE_UPC = "{productLineUPC}";
    public static final String BLISS_CARD_NUMBER_PARAM = "{card.number}";
    public static final String BLISS_CARD_EXP_PARAM = "{card.expiration}";
    public static final String BLISS_CARD_PROFILE_ID_PARAM = "{card.profile.id}";
    public static final String CLIENT_VERSION = "{clientVersion}";
}
