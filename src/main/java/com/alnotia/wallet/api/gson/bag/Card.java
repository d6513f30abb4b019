/*
 * Holds one wallet card as mapped by Gson. Plain public fields come straight from the JSON, while
 * balance, registration, eGift, exchange and status values live in the inherited attribute store
 * under the ATT_ keys. Accessors parse those stored strings on demand, turning balances into
 * Double and timestamps into Date through the inherited date formats. setRetrieveBalanceType
 * writes the balance-retrieval state into the balance_status attribute, and getBalanceType reads
 * it back, checking product line support, how old the status is and
 * ConfigController.balanceRefreshInterval. Static helpers classify card numbers, space them out
 * and describe elapsed time.
 */
package com.alnotia.wallet.api.gson.bag;

import android.content.Context;

import com.alnotia.wallet.api.gson.AdditionalEntityAttribute;
import com.alnotia.wallet.api.gson.GsonDetailEntity;
import com.alnotia.wallet.api.gson.GsonEntity;
import com.alnotia.wallet.api.gson.exchange.EligibleCards;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.api.gson.product.SupportedFeature;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatus;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.util.BHNStorage;
import com.alnotia.wallet.util.ConfigController;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Card extends GsonDetailEntity {

    public static final String BLISS_GOWALLET = "GOWALLET";
    public static final String BLISS_OTHER = "OTHER";
    /**
     * Shared formatter that always gives two decimals and at least one integer digit, so 5 becomes
     * "5.00" and 0.5 becomes "0.50".
     */
    public static final DecimalFormat BALANCE_FORMAT = new DecimalFormat("#0.00");
    public List<Map<?,?>> links; // Link maps with "rel" and "href" keys
    private static final long serialVersionUID = -7316101258301160946L;
    /**
     * Keys into the inherited attribute store. Their values are read with getAttValue and written
     * with setAttValue, so renaming a key orphans any values already stored under the old one.
     */
    private static final String ATT_BLISS_ZIP = "registeredZip";
    private static final String ATT_BLISS_PHONE = "registeredPhone";
    private static final String ATT_BLISS_EMAIL = "registeredEmail";
    private static final String ATT_BLISS_SOURCE = "registeredSource";
    private static final String ATT_EXTRA_DATA = "additionalRedemptionData";
    private static final String ATT_CARD_BALANCE = "cardBalance";
    private static final String ATT_RETAILER_VIEW_GUID = "RetailerViewGUID";
    private static final String ATT_CARD_EXCHANGED = "acquireTransactionId";
    private static final String ATT_CARD_EXCHANGED_ON_DATE_TIME = "exchangedOn";
    private static final String ATT_EGIFT_CODE = "eGiftCode";
    private static final String ATT_EGIFT_ID = "eGiftIdentifier";
    /**
     * Key for the retrieval status string that setRetrieveBalanceType writes and getBalanceType
     * parses.
     */
    private static final String ATT_CARD_BALANCE_STATUS = "balance_status";
    private static final String ATT_CARD_STATUS = "cardStatus";
    /**
     * Plain "success" is never written by this class; getBalanceType only reads it and rewrites it
     * into one of the suffixed forms.
     */
    private static final String BALANCE_STATUS_SUCCESS = "success";
    private static final String BALANCE_STATUS_ERROR = "error";
    /**
     * Each success/failed pair is picked by product line support: the ubi form when universal
     * inquiry is supported, pbi when only partial inquiry is, and nbi when neither is.
     */
    private static final String BALANCE_STATUS_SUCCESS_UBI = "success_ubi";
    private static final String BALANCE_STATUS_FAILED_UBI = "failed_ubi";
    private static final String BALANCE_STATUS_SUCCESS_PBI = "success_pbi";
    private static final String BALANCE_STATUS_FAILED_PBI = "failed_pbi";
    private static final String BALANCE_STATUS_SUCCESS_NBI = "success_nbi";
    private static final String BALANCE_STATUS_FAILED_NBI = "failed_nbi";

    public String id;
    public String createdTimestamp;
    public String updatedTimestamp;
    public String productLineId;
    public String brandName;
    public String cardNumber;
    public String securityCode;
    public String expirationMonth;
    public String expirationYear;
    public String accountId;
    public String cardFrontImage;
    public String cardBackImage;
    public String lastDigits;
    @SerializedName("description")
    public String notes;
    public CardAccountType accountType;
    public PaymentNetworkType paymentNetworkType;
    public String cardValue;
    public String quoteId;
    public String exchangeValue;
    /**
     * Nullable; isStaleBalance treats null the same as false.
     */
    public Boolean hasStaleBalance;
    /**
     * Separate from the cardStatus attribute, which isCardLostOrStolen, isCardRetired and
     * setCardStatus read or write; setCardStatus does not change this field.
     */
    public CardStatus cardStatus;


    public List<?> getLinks() {
        return this.links;
    }

    public String getAccountId() {
        return GsonEntity.getIdFromUriParameter(accountId);
    }

    /**
     * Shows "--.--" whenever getBalance yields null, which covers both a missing balance and one
     * that is not a number.
     */
    public String getStringBalance() {
        Double balance = getBalance();
        if (balance != null) {
            return BALANCE_FORMAT.format(balance);
        } else {
            return "--.--";
        }
    }

    /**
     * Returns null rather than throwing when cardValue is missing or not a number.
     */
    public String getStringCardValue() {
        String value = null;
        try {
            // For example, a cardValue of "25" gives "25.00", while "abc" makes Double.valueOf
            // throw and the method returns null.
            value = cardValue == null ? null : BALANCE_FORMAT.format(Double.valueOf(cardValue));
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Same null-on-missing-or-bad-number rule as getStringCardValue, applied to exchangeValue.
     */
    public String getStringExchangeValue() {
        String value = null;
        try {
            value = exchangeValue == null ? null : BALANCE_FORMAT.format(Double.valueOf(exchangeValue));
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Returns the stored text as it is, even when getBalance would reject it as not a number.
     */
    public String getStringBalanceUnformatted() {
        return getAttValue(ATT_CARD_BALANCE);
    }

    public boolean hasBalance() {
        Double balance = getBalance();
        if (balance != null) {
            return true;
        }
        return false;
    }

    /**
     * Parses the balance attribute and returns null when it is absent or not a number, so
     * hasBalance and getStringBalance both depend on this rule.
     */
    public Double getBalance() {
        Double balance = null;
        String string = getAttValue(ATT_CARD_BALANCE);
        if ( string != null ) {
            try {
                balance = Double.valueOf(string);
            } catch ( NumberFormatException e ) {
            }
        }
        return balance;
    }

    public void setBalance(String balance) {
        setAttValue(ATT_CARD_BALANCE, balance);
    }

    public void clearBalance() {
        clearAttValue(ATT_CARD_BALANCE);
    }

    /**
     * True only for a card linked to an account whose stored balance also parses as a number.
     */
    public Boolean hasGottenBalanceFromAccount() {
        if ( accountId != null  && hasBalance() ) {
            return true;
        }
        return false;
    }

    public String getExtraData() {
        return getAttValue(ATT_EXTRA_DATA);
    }

    public void setExtraData(String s) {
        setAttValue(ATT_EXTRA_DATA, s);
    }

    public String getBlissPhone() {
        return this.getAttValue(ATT_BLISS_PHONE);
    }

    public void setBlissPhone(String phone) {
        setAttValue(ATT_BLISS_PHONE, phone);
    }

    public String getBlissZip() {
        return this.getAttValue(ATT_BLISS_ZIP);
    }

    public void setBlissZip(String zip) {
        setAttValue(ATT_BLISS_ZIP, zip);
    }

    public void setBlissEmail(String blissEmail) {
        setAttValue(ATT_BLISS_EMAIL, blissEmail);
    }

    public String getBlissSource() {
        return this.getAttValue(ATT_BLISS_SOURCE);
    }

    public void setBlissSource(String source) {
        setAttValue(ATT_BLISS_SOURCE, source);
    }

    public String getBlissEmail() {
        return this.getAttValue(ATT_BLISS_EMAIL);
    }

    /**
     * Uses the balance attribute's own updatedTimestamp, not the card's updatedTimestamp field.
     * The result is null when either is missing or when parsing fails.
     */
    public Date getBalanceUpdatedDate() {
        AdditionalEntityAttribute att = getAtt(ATT_CARD_BALANCE);
        Date date = null;
        try {
            if (att != null && att.updatedTimestamp != null) {
                date = dateFormat.parse(att.updatedTimestamp);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * productLineId holds a URI; the id is taken from it by GsonEntity.getIdFromUri, and the null
     * check keeps a card without a product line from reaching that call.
     */
    public String getProductLineId() {
        if (productLineId != null) {
            return GsonEntity.getIdFromUri(productLineId);
        } else {
            return null;
        }
    }

    /**
     * Any linked account counts as automated, whether or not a balance has been fetched yet.
     */
    public boolean isAutomatedBalance() {
        return accountId != null;
    }

    /**
     * A missing source counts as editable: only an explicit "OTHER" source blocks editing a card
     * that passes isBHNVisa.
     */
    public Boolean isBlissEditable() {
        return this.isBHNVisa() && !BLISS_OTHER.equals(this.getBlissSource()) ? true : false;
    }

    /**
     * Requires a "VISA GIFT" brand in any letter case and a card number starting with one of the
     * seven listed six-digit prefixes. When the brand matches, cardNumber must be non-null.
     */
    public boolean isBHNVisa() {

        if (!"VISA GIFT".equalsIgnoreCase(brandName)) {
            return false;
        }
        if (cardNumber.startsWith("454316") ||
                cardNumber.startsWith("403446") ||
                cardNumber.startsWith("435880") ||
                cardNumber.startsWith("470766") ||
                cardNumber.startsWith("435876") ||
                cardNumber.startsWith("455172") ||
                cardNumber.startsWith("455173")) {
            return true;
        }
        return false;
    }

    /**
     * The match ignores case and accepts three values, while setCardStatus only ever writes
     * "BLOCKED" among them.
     */
    public boolean isCardLostOrStolen() {
        String currentCardStatus = getAttValue(ATT_CARD_STATUS);
        if (currentCardStatus != null && (currentCardStatus.equalsIgnoreCase("BLOCKED") || currentCardStatus.equalsIgnoreCase("LOST") || currentCardStatus.equalsIgnoreCase("STOLEN"))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCardRetired() {
        String currentCardStatus = getAttValue(ATT_CARD_STATUS);
        if (currentCardStatus != null && currentCardStatus.equalsIgnoreCase("RETIRED")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks membership by id in the list held by BHNStorage. With no list stored, every card
     * counts as ineligible.
     */
    public boolean isEligibleForExchange() {
        EligibleCards eligibleCards = BHNStorage.getEligibleCards();
        if (eligibleCards != null && eligibleCards.items != null) {
            for (Card card : eligibleCards.items) {
                if (card.id.equals(this.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the href of the first link whose "rel" is "quote", or null when links is null or no
     * link matches.
     */
    public String getExchangeQuoteLink() {
        if (links != null) {
            for (Map<?, ?> link : links) {
                if (link.get("rel").equals("quote")) {
                    return (String) link.get("href");
                }
            }
        }

        return null;
    }

    /**
     * The presence of a stored transaction id alone marks the card as exchanged; its value is not
     * checked.
     */
    public boolean isCardExchanged() {
        String transactionId = getAttValue(ATT_CARD_EXCHANGED);
        if (transactionId != null) {
            return true;
        } else {
            return false;
        }
    }

    public String acquireTransactionId() {
        return getAttValue(ATT_CARD_EXCHANGED);
    }

    public void setAcquireTransactionId(String transactionId) {
        setAttValue(ATT_CARD_EXCHANGED, transactionId);
    }

    /**
     * Picks the parser from the stored text: a value containing "Z" uses exchangeDateTimeFormat
     * and any other value uses dateFormat. It returns "<date> at <time>", or null when the value
     * is missing or cannot be parsed.
     */
    public String exchangedOnDateTime() {
        String dateString = getAttValue(ATT_CARD_EXCHANGED_ON_DATE_TIME);
        DateFormat sdf = null;
        if (dateString != null && dateString.contains("Z")) {
            sdf = exchangeDateTimeFormat;
        } else {
            sdf = dateFormat;
        }
        String result = null;
        if (dateString != null) {
            try {
                // This sets the zone on the formatter object itself, so the UTC setting stays on
                // it for any later parse that uses the same object.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date gmtDateTime = sdf.parse(dateString);
                String date = exchangeDateFormat.format(gmtDateTime);
                String time = exchangeTimeFormat.format(gmtDateTime);
                result = String.format("%s at %s", date, time);
            } catch (ParseException e) {

            }
        }
        return result;
    }

    /**
     * Two ways make a card count as an eGift: both the identifier and the code are stored, or a
     * retailer GUID is stored on its own.
     */
    public boolean isEgift() {
        String egiftIdentifier = getAttValue(ATT_EGIFT_ID);
        String egiftCode = getAttValue(ATT_EGIFT_CODE);
        String retailerGuid = getAttValue(ATT_RETAILER_VIEW_GUID);

        if ((egiftIdentifier != null && egiftCode != null) || retailerGuid != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The retailer GUID wins when both kinds of data are present. website is prefixed exactly as
     * given, with no separator added, and the result is null when neither kind is stored.
     */
    public String getEGiftURL(String website, String tenantId) {
        String egiftIdentifier = getAttValue(ATT_EGIFT_ID);
        String egiftCode = getAttValue(ATT_EGIFT_CODE);
        String retailerGuid = getAttValue(ATT_RETAILER_VIEW_GUID);
        String url = null;

        if (retailerGuid != null) {
            url = website + "egift.aspx?PageType=retailer&eid=" + GsonEntity.getIdFromUri(retailerGuid) + "&tid=" + tenantId;
        } else if (egiftIdentifier != null && egiftCode != null) {
            // The identifier is spliced in after the first two characters of the code, so code
            // "ABCDEF" with identifier "123" gives "AB123CDEF". The code must therefore have at
            // least two characters.
            url = website + "virtual.aspx?PageType=retailer&code=" + egiftCode.substring(0, 2) + egiftIdentifier + egiftCode.substring(2);
        }

        return url;
    }

    /**
     * Only BLOCKED and RETIRED are written; any other status, including null, leaves the stored
     * attribute as it was.
     */
    public void setCardStatus(CardStatus status) {

        if (status == CardStatus.BLOCKED)
            setAttValue(ATT_CARD_STATUS, "BLOCKED");
        else if (status == CardStatus.RETIRED)
            setAttValue(ATT_CARD_STATUS, "RETIRED");
    }

    /**
     * Needs both zip and phone; an email or source alone does not count.
     */
    public boolean cardHasRegisteredAttributes() {
        String registeredZip = getAttValue(ATT_BLISS_ZIP);
        String registeredPhone = getAttValue(ATT_BLISS_PHONE);
        if (registeredZip != null && registeredPhone != null) {
            return true;
        }
        return false;
    }

    public boolean isBlissGW() {
        return BLISS_GOWALLET.equals(this.getBlissSource());
    }

    public String registeredZip() {
        return this.getBlissZip();
    }

    public boolean isRegisteredZip() {
        String zip = getAttValue(ATT_BLISS_ZIP);
        return zip != null ? true : false;
    }

    /**
     * Takes the last four characters, so a stored phone shorter than four characters makes
     * substring throw.
     */
    public String getBlissLast4Phone()  {
        String phone = this.getBlissPhone();
        if (phone != null) {
            return phone.substring(phone.length() - 4);
        } else {
            return null;
        }
    }

    /**
     * Unboxes safely: null and false both give false.
     */
    public boolean isStaleBalance() {
        return hasStaleBalance != null && hasStaleBalance ? true : false;
    }

    public boolean isOpenLoop() {
        return "VISA GIFT".equalsIgnoreCase(brandName) || "MASTERCARD GIFT".equalsIgnoreCase(brandName) || "DISCOVER GIFT".equalsIgnoreCase(brandName) || "AMERICAN EXPRESS GIFT".equalsIgnoreCase(brandName);
    }

    public boolean isVisa(){
        return "VISA GIFT".equalsIgnoreCase(brandName);
    }

    /**
     * Pads a single-digit month, so "7" becomes "07"; "12", an empty string and null come back
     * unchanged.
     */
    public String getExpirationMonth() {
        if (expirationMonth != null && expirationMonth.length() == 1) {
            return "0" + expirationMonth;
        } else {
            return expirationMonth;
        }
    }

    /**
     * Looks up the product line through ProductLineManager by parsed id. It returns false when
     * there is no id or no product line, and otherwise reports whether UNIVERSAL_BALANCE_INQUIRY
     * is among the supported features.
     */
    private Boolean productLineAllowsBalanceUpdate(Context context) {
        ProductLine productLine = null;
        Boolean allows = false;
        if (this.getProductLineId() != null) {
            productLine = ProductLineManager.getManager().getProductLine(context, this.getProductLineId());
        }
        if (productLine != null) {
            Boolean universal_support = productLine.details.supportedFeatures.contains(SupportedFeature.UNIVERSAL_BALANCE_INQUIRY);
            allows = productLine != null && universal_support ? true : false;
        }
        return allows;
    }

    /**
     * Same lookup as productLineAllowsBalanceUpdate, but it checks for PARTIAL_BALANCE_INQUIRY
     * instead.
     */
    private Boolean productLineAllowsPartialBalanceUpdate(Context context) {
        ProductLine productLine = null;
        Boolean allows = false;
        if (this.getProductLineId() != null) {
            productLine = ProductLineManager.getManager().getProductLine(context, this.getProductLineId());
        }
        if (productLine != null) {
            Boolean partial_support = productLine.details.supportedFeatures.contains(SupportedFeature.PARTIAL_BALANCE_INQUIRY);
            allows = productLine != null && partial_support ? true : false;
        }
        return allows;
    }

    /**
     * getBalanceType only ever returns ALWAYS, MAYBE or NEVER. setRetrieveBalanceType stores NONE
     * the same way as MAYBE, so a stored NONE reads back as MAYBE.
     */
    public enum RetrieveBalanceType {
        ALWAYS,
        MAYBE,
        NEVER,
        NONE
    }

    /**
     * ALWAYS and NEVER store a success or failed status whose suffix depends on product line
     * support, with universal support taking priority over partial. MAYBE, NONE and null all store
     * the error status.
     */
    public void setRetrieveBalanceType(RetrieveBalanceType type, Context context) {
        if (type == RetrieveBalanceType.ALWAYS) {
            if (productLineAllowsBalanceUpdate(context)) {
                setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_SUCCESS_UBI);
            } else if (productLineAllowsPartialBalanceUpdate(context)) {
                setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_SUCCESS_PBI);
            } else {
                setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_SUCCESS_NBI);
            }
        } else if (type == RetrieveBalanceType.MAYBE) {
            // MAYBE is stored as an error status
            setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_ERROR);
        } else if (type == RetrieveBalanceType.NEVER) {
            if (productLineAllowsBalanceUpdate(context)) {
                setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_FAILED_UBI);
            } else if (productLineAllowsPartialBalanceUpdate(context)) {
                setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_FAILED_PBI);
            } else {
                setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_FAILED_NBI);
            }
        } else {
            setAttValue(ATT_CARD_BALANCE_STATUS, BALANCE_STATUS_ERROR);
        }
    }

    /**
     * Reads when the retrieval status was last written, from the attribute's updatedTimestamp; the
     * result is null when that is missing or unparseable.
     */
    public Date getBalanceStatusUpdatedDate() {
        Date updatedDate = null;
        AdditionalEntityAttribute att = getAtt(ATT_CARD_BALANCE_STATUS);

        try {
            if (att != null) {
                if (att.updatedTimestamp != null) {
                    updatedDate = dateFormat.parse(att.updatedTimestamp);
                    return updatedDate;
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Argument order does not matter, because a negative difference is flipped to positive.
     */
    public static double getHourDifferenceInDates(Date CurrentDate, Date UpdatedTimeStamp) {
        Calendar mDate1 = Calendar.getInstance();
        Calendar mDate2 = Calendar.getInstance();

        mDate1.setTime(CurrentDate);
        mDate2.setTime(UpdatedTimeStamp);
        long diffInms = mDate2.getTimeInMillis() - mDate1.getTimeInMillis();
        // whole seconds times 1/3600 gives hours
        double diffInHours = diffInms / 1000L * 0.000277778D;
        if (diffInHours < 0) {
            diffInHours *= -1;
        }
        return diffInHours;
    }

    /**
     * Turns the stored status back into a RetrieveBalanceType and checks it against current
     * product line support, so a status saved under different support can change the result.
     * success_nbi has no branch of its own and goes to the fallback.
     */
    public RetrieveBalanceType getBalanceType(Context context) {

        // MAYBE stands for an error state here

        RetrieveBalanceType returnBalanceType = null;
        String retrieveBalanceType = null;
        retrieveBalanceType = getAttValue(ATT_CARD_BALANCE_STATUS);

        if (retrieveBalanceType != null) {
            if (retrieveBalanceType.equals(BALANCE_STATUS_ERROR)) {
                returnBalanceType = RetrieveBalanceType.MAYBE;
            } else if (retrieveBalanceType.equals(BALANCE_STATUS_SUCCESS)) {
                // Legacy "success" status is rewritten in the current form
                setRetrieveBalanceType(RetrieveBalanceType.ALWAYS, context);
                returnBalanceType = RetrieveBalanceType.ALWAYS;
            } else if (retrieveBalanceType.equals(BALANCE_STATUS_SUCCESS_UBI)) {
                // A stored universal success holds while universal support remains. Without it,
                // the result is still ALWAYS if a balance has been fetched through a linked
                // account, and MAYBE otherwise.
                returnBalanceType = productLineAllowsBalanceUpdate(context) ? RetrieveBalanceType.ALWAYS : hasGottenBalanceFromAccount() ? RetrieveBalanceType.ALWAYS : RetrieveBalanceType.MAYBE;
            } else if (retrieveBalanceType.equals(BALANCE_STATUS_SUCCESS_PBI)) {
                returnBalanceType = productLineAllowsPartialBalanceUpdate(context) ? RetrieveBalanceType.ALWAYS : hasGottenBalanceFromAccount() ? RetrieveBalanceType.ALWAYS : RetrieveBalanceType.MAYBE;
            } else if (retrieveBalanceType.equals(BALANCE_STATUS_FAILED_NBI)) {
                // A stored no-support failure stays NEVER only while neither kind of support has
                // appeared; once either appears, the result is MAYBE.
                returnBalanceType = !productLineAllowsBalanceUpdate(context) && !productLineAllowsPartialBalanceUpdate(context) ? RetrieveBalanceType.NEVER : RetrieveBalanceType.MAYBE;
            } else if (retrieveBalanceType.equals(BALANCE_STATUS_FAILED_PBI)) {
                // Only universal support reopens a partial failure; partial support alone keeps it
                // NEVER.
                returnBalanceType = productLineAllowsBalanceUpdate(context) ? RetrieveBalanceType.MAYBE : RetrieveBalanceType.NEVER;
            } else if (retrieveBalanceType.equals(BALANCE_STATUS_FAILED_UBI)) {
                // A universal failure is retried only after the refresh interval, in hours, has
                // passed. For example, with an interval of 24 and a status written 30 hours ago
                // the result is MAYBE, and with an interval of 0 it is always NEVER.
                if (getBalanceStatusUpdatedDate() != null) {
                    Date lastStatusUpdatedDate = getBalanceStatusUpdatedDate();
                    Date currentDate = new Date();
                    double diff = getHourDifferenceInDates(lastStatusUpdatedDate, currentDate);
                    returnBalanceType = (ConfigController.balanceRefreshInterval > 0 && diff >= ConfigController.balanceRefreshInterval) ? RetrieveBalanceType.MAYBE : RetrieveBalanceType.NEVER;
                } else {
                    returnBalanceType = RetrieveBalanceType.NEVER;
                }
            } else {
                // Fall back on the stored balance and the product line's support
                returnBalanceType = hasBalance() && this.accountId != null ? RetrieveBalanceType.ALWAYS : (!productLineAllowsBalanceUpdate(context) && !productLineAllowsPartialBalanceUpdate(context) ? RetrieveBalanceType.NEVER : RetrieveBalanceType.MAYBE);
            }
        } else {
            // Fall back on the stored balance and the product line's support
            returnBalanceType = hasBalance() && this.accountId != null ? RetrieveBalanceType.ALWAYS : (!productLineAllowsBalanceUpdate(context) && !productLineAllowsPartialBalanceUpdate(context) ? RetrieveBalanceType.NEVER : RetrieveBalanceType.MAYBE);
        }

        return returnBalanceType;
    }

    /**
     * Rounds hours to the nearest whole hour, with exactly 30 leftover minutes rounding down. For
     * example, 150 min gives "2 hours ago", 151 min gives "3 hours ago", 1411 min gives
     * "yesterday" and 3000 min (50 h) gives "2 days ago". Under one minute, including a future
     * date, it shows the clock time instead. A null date gives null.
     */
    public String getCustomBalanceUpdateDate(Date updatedDate) {
        String returnString = null;
        if (updatedDate != null) {
            DateFormat df = new SimpleDateFormat("h:mm a");
            long diff = new Date().getTime() - updatedDate.getTime();
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            if (mins < 1) {
                returnString = "at " + df.format(updatedDate) + " today";
            } else if (mins < 60) {
                // Gives "1 min ago" for one minute and adds the plural s from two minutes on.
                returnString = String.format("%d min%s %s", mins, mins >= 2 ? "s" : "", "ago");
            } else {
                int minute_diff = mins % 60;
                int hours = (mins / 60 + (minute_diff > 30 ? 1 : 0));
                if (hours < 24) {
                    returnString = String.format("%d hour%s %s", hours, hours >= 2 ? "s" : "", "ago");
                } else if (hours < 48) {
                    returnString = "yesterday";
                } else {
                    int days = (hours / 24);
                    returnString = String.format("%d days %s", days, "ago");
                }

            }
        }
        return returnString;
    }

    public enum CardType {
        VISA,
        MASTERCARD,
        AMEX,
        DISCOVER,
        OTHER
    }

    /**
     * Classifies by first digit and total length only. For example, a 13- or 16-digit number
     * starting with 4 is VISA, while a 15-digit number starting with 3 falls through to OTHER
     * because only 16 digits are accepted there.
     */
    public static CardType getCardTypeFromString(String number) {

        if (number == null || number.length() == 0) {
            return CardType.OTHER;
        }

        //Validate the lengths of the numbers
        if (number.charAt(0) == '4') {
            if (number.length() == 13 || number.length() == 16) {
                return CardType.VISA;
            }
        } else if (number.charAt(0) == '5') {
            if (number.length() == 16) {
                return CardType.MASTERCARD;
            }
        } else if (number.charAt(0) == '3') {
            if (number.length() == 16) {
                return CardType.AMEX;
            }
        } else if (number.charAt(0) == '6') {
            if (number.length()==16) {
                return CardType.DISCOVER;
            }
        }

        return CardType.OTHER;

    }


    /**
     * Groups characters in fours with no trailing space, so "1234567890" gives "1234 5678 90". The
     * input must be non-null.
     */
    public static String formatCardNumber(String unformattedNumber) {
        String number = unformattedNumber;
        StringBuilder formattedString = new StringBuilder();
        for (int i = 0; i + 4 <= number.length(); i+=4) {
            String tempString = number.substring(i, i+4);
            if (i+4 == number.length()) {
                formattedString.append(tempString);
            } else {
                formattedString.append(tempString + " ");
            }
        }

        // Appends the leftover characters that were too few to fill a last group of four.
        int remaindermod = number.length() % 4;
        if (remaindermod > 0) {
            formattedString.append(number.substring(number.length() - remaindermod, number.length()));
        }

        return formattedString.toString();
    }

    /**
     * Inserts a space after every spaceAmount characters, skipping over each inserted space, so
     * "12345678" with 4 gives "1234 5678". A zero group size returns null, which also keeps the
     * modulo below from dividing by zero.
     */
    public static String getSpaceFormattedCardNumber(String number, int spaceAmount) {
        if (number == null || spaceAmount == 0) {
            return null;
        }
        String formattedString = new String(number);
        int addedSpaceCalculator = 0;
        for (int i = 1; i < number.length(); i++) {
            int spaceCheck = i-addedSpaceCalculator;
            // spaceCheck removes the count of spaces already added, so i lines up with positions
            // in the growing formattedString while number.charAt(i) is still checked for an
            // existing space.
            if (spaceCheck % spaceAmount == 0) {
                if (i < number.length() && number.charAt(i) != ' ') {
                    formattedString = new StringBuilder(formattedString).insert(i, " ").toString();
                }
                addedSpaceCalculator++;
                i++;
            }
        }

        return formattedString.trim();
    }

}
