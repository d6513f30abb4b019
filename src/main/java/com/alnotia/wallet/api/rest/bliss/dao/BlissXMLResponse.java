/*
 * Serves as the base result of every Bliss call: BlissXMLParser fills securityToken from each
 * reply.
 */
package com.alnotia.wallet.api.rest.bliss.dao;

import com.alnotia.wallet.api.rest.xml.XMLResponse;

public class BlissXMLResponse extends XMLResponse {
    private static final long serialVersionUID = 8840813479230860530L;
    public String securityToken;
}
