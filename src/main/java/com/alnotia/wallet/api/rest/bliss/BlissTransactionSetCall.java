/*
 * Builds a GET request for a card's transactions between two dates. The constructor stores the
 * card id and both formatted, URL-encoded dates in a map. getURL then joins that map into the
 * query string, and TransactionSetXMLParser turns the reply into a list of transactions. The hash
 * passed to the superclass is the card id's hashCode alone, so calls that differ only in their
 * dates share a hash.
 */
package com.alnotia.wallet.api.rest.bliss;

import android.annotation.SuppressLint;

import com.alnotia.wallet.api.rest.bliss.dao.TransactionSetResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.TransactionSetXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BlissTransactionSetCall extends BlissApiCall.GET<TransactionSetResponse> {
    private static final String ATT_CARD_ID = "card.id";
    private static final String ATT_START_DATE = "account.transaction.set.filter.startdate";
    private static final String ATT_END_DATE = "account.transaction.set.filter.enddate";
    private static final long serialVersionUID = 4079748951605371280L;
    /**
     * Formats dates with milliseconds and a numeric zone offset such as +0100. This one static
     * instance is shared by every call.
     */
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    /**
     * HashMap iteration order decides the order of the pairs in the query string, so that order is
     * not fixed.
     */
    private Map<String, String> params = new HashMap<String, String>();
    
    public BlissTransactionSetCall(String cardId, String securityToken, Date startDate, Date endDate) {
        // cardId must be non-null, since its hashCode is taken first.
        super(cardId.hashCode());
        params.put(ATT_CARD_ID, cardId);
        // Values are encoded here because getURL appends them unchanged. An offset of +0100
        // becomes %2B0100, so the plus sign is not read as a space.
        params.put(ATT_END_DATE, URLEncoder.encode(dateFormat.format(endDate)));
        params.put(ATT_START_DATE, URLEncoder.encode(dateFormat.format(startDate)));
        token = securityToken;        
    }

    @Override
    public String getKey() {
        return "BLISS_TRANSACTION_SET";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> ent : params.entrySet()) {
                // Each pair is written as key=value& and the last '&' is removed below. For
                // example, three entries give a=1&b=2&c=3&, which is trimmed to a=1&b=2&c=3.
                builder.append(ent.getKey()).append('=').append(ent.getValue()).append('&');
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            url = new URL("https://api.example/v1/bliss/transactionHistory?" + builder.toString());
        } catch (MalformedURLException ex) {
        }

        return url;
    }

    @Override
    protected DomXMLParser<TransactionSetResponse> getParser() {
        return new TransactionSetXMLParser();
    }
}
