/*
 * Parses a card authorization reply, copying the card profile id and card id from the root into a
 * new CardAuthResponse.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardAuthResponse;

import org.w3c.dom.Node;

public class CardAuthXMLParser extends BlissXMLParser<CardAuthResponse> {
    @Override
    protected CardAuthResponse getResponse() {
        return new CardAuthResponse();
    }

    @Override
    protected void parseBlissResponse(Node root, CardAuthResponse response) {
        response.profileId = getStringValue(root, "card.profile.id");
        response.cardId = getStringValue(root, "card.id");
    }
}
