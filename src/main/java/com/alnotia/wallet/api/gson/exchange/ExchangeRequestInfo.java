package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

/**
 * Class corresponds to the following JSON format
 * 
 *  {
      "cardHolder": {
        "emailAddress": "string",
        "name": "string",
        "phoneNumber": "string",
        "pin": "string",
        "creditCard": {
          "cardNumber": "string",
          "cvv": "string",
          "expirationMonth": "string",
          "expirationYear": "string",
          "billingAddress": {
            "addressLine1": "string",
            "addressLine2": "string",
            "city": "string",
            "state": "string",
            "zip": "string"
          }
        }
      },
      "quote": {
        "quoteId": "string",
        "exchangeValue": "string"
      }
    }
 */
public class ExchangeRequestInfo extends GsonEntity {
    private static final long serialVersionUID = -5635436271791179566L;
    
    public ExchangeCreditCardHolderInfo cardHolder;
    /**
     * The documented request sends only quoteId and exchangeValue in quote. Under Gson defaults a
     * null cardValue is left out of the JSON, so leave it unset when building a request.
     */
    public ExchangeQuoteInfo quote;
}
