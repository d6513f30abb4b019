/*
 * Parses a CVV2 reply: the card's security code is taken from the security.code element into a new
 * CardCvv2Response.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardCvv2Response;

import org.w3c.dom.Node;

public class CardCVV2XMLParser extends BlissXMLParser<CardCvv2Response> {

    @Override
    protected CardCvv2Response getResponse() {
        return new CardCvv2Response();
    }

    @Override
    protected void parseBlissResponse(Node root, CardCvv2Response response) {
        response.cvv2 = getStringValue(root, "security.code");
    }

}
