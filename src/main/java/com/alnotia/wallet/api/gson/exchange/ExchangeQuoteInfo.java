package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

/**
 * Class corresponds to the following JSON format
 * 
 *  {
      "quoteId": "string",
      "cardValue": "string",
      "exchangeValue": "string"
    }
 */
public class ExchangeQuoteInfo extends GsonEntity {
    private static final long serialVersionUID = 7721929416113004651L;
    
    public String quoteId;
    /**
     * Amounts stay strings, so no rounding happens during JSON parsing.
     */
    public String cardValue;
    public String exchangeValue;
}
