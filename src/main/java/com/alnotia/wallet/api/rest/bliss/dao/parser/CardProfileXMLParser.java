/*
 * Parses a cardholder profile reply into a new CardProfileResponse, copying nine card.profile
 * values, six of them from card.profile.address elements. Each value is read from the root
 * independently, so adding a field means adding one field and one line here.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardProfileResponse;

import org.w3c.dom.Node;

public class CardProfileXMLParser extends BlissXMLParser<CardProfileResponse> {

    @Override
    protected CardProfileResponse getResponse() {
        return new CardProfileResponse();
    }

    @Override
	protected void parseBlissResponse(Node root, CardProfileResponse response) {
		// The element is named zipcode, while the user attribute key elsewhere is postalcode.
		response.zipcode = getStringValue(root, "card.profile.address.zipcode");
		response.address1 = getStringValue(root, "card.profile.address.address1");
		response.address2 = getStringValue(root, "card.profile.address.address2");
		response.state = getStringValue(root, "card.profile.address.state");
		response.city = getStringValue(root, "card.profile.address.city");
		response.country = getStringValue(root, "card.profile.address.country");
        response.firstName = getStringValue(root, "card.profile.firstname");
        response.homephone = getStringValue(root, "card.profile.homephone");
        response.lastName = getStringValue(root, "card.profile.lastname");
	}

}
