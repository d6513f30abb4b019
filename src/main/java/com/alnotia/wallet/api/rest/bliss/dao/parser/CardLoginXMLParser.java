/*
 * Parses a card login reply, copying only card.id into a new CardLoginResponse.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardLoginResponse;

import org.w3c.dom.Node;

public class CardLoginXMLParser extends BlissXMLParser<CardLoginResponse> {

    @Override
    protected CardLoginResponse getResponse() {
        return new CardLoginResponse();
    }

    @Override
	protected void parseBlissResponse(Node root, CardLoginResponse response) {
        response.cardId = getStringValue(root, "card.id");
	}

}
