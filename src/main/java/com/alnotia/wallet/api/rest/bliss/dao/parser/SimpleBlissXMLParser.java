/*
 * Handles replies whose only useful value is the security token. It returns a plain
 * BlissXMLResponse and adds no fields of its own.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;

import org.w3c.dom.Node;

public class SimpleBlissXMLParser extends BlissXMLParser<BlissXMLResponse> {
    @Override
    protected void parseBlissResponse(Node root, BlissXMLResponse response) {}

    @Override
    protected BlissXMLResponse getResponse() {
        return new BlissXMLResponse();
    }
}
