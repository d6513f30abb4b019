/*
 * Reports a card lost or stolen by posting the caller's card and reason fields with the given
 * token, and parses the reply with SimpleBlissXMLParser.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.SimpleBlissXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Bliss Report Lost and Stolen
 * 
 * PATH /v1/bliss/reportLostOrStolenCard
 * 
 *
 */
public class BlissReportLostAndStolen extends BlissApiCall.POST<BlissXMLResponse> {

    private static final long serialVersionUID = 7011891182344846069L;

	/**
	 * Keys for the caller's map; the class itself reads only PARAM_CARD_NUM, to build the hash.
	 */
	public static final String PARAM_CARD_ID             =   "card.id";
    public static final String PARAM_CARD_NUM            =   "card.number";
    public static final String PARAM_CARD_EXP            =   "card.expiration";
    public static final String PARAM_STATUS_REASON       =   "card.statusreason";
    public static final String PARAM_STATUS_DESCRIPTION  =   "card.statusreasondescription";
    
    private static int createHash(String cardNumber) {
        // Card number N hashes "BLISS_REPORT_LOST_STOLEN:N"; a missing number is joined as the
        // text "null".
        return ("BLISS_REPORT_LOST_STOLEN" + ":" + cardNumber).hashCode();
    }
    
    public BlissReportLostAndStolen(Map<String, String> params, String securityToken) {
        super(createHash(params.get(PARAM_CARD_NUM)));
        this.params = params;
        this.token = securityToken;
    }

    @Override
    public String getKey() {
        return "BLISS_REPORT_LOST_STOLEN";
    }

    @Override
    protected DomXMLParser<BlissXMLResponse> getParser() {
        return new SimpleBlissXMLParser();
    }

    @Override
    protected URL getURL() {
        URL url = null;

        try { url = new URL("https://api.cardhub.example/v1/bliss/reportLostOrStolenCard"); }
        catch (MalformedURLException e) { }

        return url;
    }

}
