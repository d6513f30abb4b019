/*
 * Parses a card status reply into a status constant and a profile-exists flag.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardStatus;
import com.alnotia.wallet.api.rest.bliss.dao.CardStatusResponse;

import org.w3c.dom.Node;

public class CardStatusXMLParser extends BlissXMLParser<CardStatusResponse> {

    @Override
    protected CardStatusResponse getResponse() {
        return new CardStatusResponse();
    }

    @Override
    protected void parseBlissResponse(Node root, CardStatusResponse response) {
        // The status text goes through CardStatus.fromString, so an unrecognised or missing status
        // throws and the parse stops before profileExists is read.
        response.cardStatus = CardStatus.fromString(getStringValue(root, "card.status"));
        response.profileExists = getBooleanValue(root, "card.profile.exists");
    }

}
