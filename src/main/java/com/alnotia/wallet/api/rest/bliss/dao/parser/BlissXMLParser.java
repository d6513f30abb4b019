/*
 * Base for the Bliss reply parsers. parseResponse reads security.token from the root into every
 * response, then passes the same root and response to the subclass's parseBlissResponse for the
 * call-specific fields.
 */
package com.alnotia.wallet.api.rest.bliss.dao.parser;

import com.alnotia.wallet.api.rest.bliss.dao.BlissXMLResponse;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import org.w3c.dom.Node;

public abstract class BlissXMLParser<Respose extends BlissXMLResponse> extends DomXMLParser<Respose> {
	@Override
    protected void parseResponse(Node root, Respose response) {
		response.securityToken = getStringValue(root, "security.token");
		parseBlissResponse(root, response);
	}

	protected abstract void parseBlissResponse(Node root, Respose response);
}
