/*
 * Parses the card-detail login reply into a new CardUserLoginVersionOneResponse. The card id comes
 * from card.id and the user token from result.usertoken, on top of the inherited security token.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardUserLoginVersionOneResponse;

import org.w3c.dom.Node;

public class CardLoginVersionOneXMLParser extends BlissXMLParser<CardUserLoginVersionOneResponse> {
    @Override
    protected CardUserLoginVersionOneResponse getResponse() {
        return new CardUserLoginVersionOneResponse();
    }

    @Override
    protected void parseBlissResponse(Node root, CardUserLoginVersionOneResponse response) {
        response.cardId = getStringValue(root, "card.id");
        response.usertoken = getStringValue(root, "result.usertoken");
    }

}
