/*
 * Creates a CardUserLoginResponse and adds nothing beyond the inherited security token.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.CardUserLoginResponse;

import org.w3c.dom.Node;

public class CardUserLoginXMLParser extends BlissXMLParser<CardUserLoginResponse> {

	@Override
    protected CardUserLoginResponse getResponse()
	{
        return new CardUserLoginResponse();
    }

	@Override
	protected void parseBlissResponse(Node root, CardUserLoginResponse response) {}
}
