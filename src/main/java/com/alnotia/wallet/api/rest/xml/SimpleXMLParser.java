package com.alnotia.wallet.api.rest.xml;

import org.w3c.dom.Node;

/**
 * Simple XML parser without parsing body.
 *
 */
public class SimpleXMLParser extends DomXMLParser<XMLResponse> {
    /**
     * Only the status code and description are filled in, because this parser reads no body.
     */
    @Override
    protected XMLResponse getResponse() {
        return new XMLResponse();
    }

    @Override
    protected void parseResponse(Node root, XMLResponse response) {
        // nothing to parse
    }
}
