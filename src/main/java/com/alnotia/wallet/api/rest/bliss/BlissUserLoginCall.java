/*
 * Logs a user in by posting the supplied map of username, password and program group fields to the
 * API's base URL. The reply is parsed into a CardUserLoginResponse whose parser reads nothing
 * beyond the shared security token. The hash comes from the username alone.
 */
package com.alnotia.wallet.api.rest.bliss;

import com.alnotia.wallet.api.rest.bliss.dao.CardUserLoginResponse;
import com.alnotia.wallet.api.rest.bliss.dao.parser.CardUserLoginXMLParser;
import com.alnotia.wallet.api.rest.xml.DomXMLParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class BlissUserLoginCall extends BlissApiCall.POST<CardUserLoginResponse> {
    private static final long serialVersionUID = -6717769114530291253L;
    /**
     * Keys that callers put into the map passed to the constructor.
     */
    public static final String USERNAME = "user.securityprofile.username";
    public static final String PASSWORD = "user.securityprofile.password";
    public static final String GROUP = "product.programgroup";

    /**
     * The map is sent as the request body. Only its username entry affects the hash, and a missing
     * username hashes as the text "null".
     */
    public BlissUserLoginCall(Map<String, String> blissUser) {
        super(createHash(blissUser.get(USERNAME)));
        this.params = blissUser;
    }

    private static int createHash(String userName) {
        String hash =  "BLISS_LOGIN_USER:" + userName;
        return hash.hashCode();
	}

	@Override
    public String getKey() {
        return "BLISS_LOGIN_USER";
    }

    @Override
    protected URL getURL() {
        URL url = null;
        try {
            // Posts to the bare API root, which has no method path.
            url = new URL("https://api.example/v1/");
        } catch (MalformedURLException ex) {}        
        return url;
    }

	@Override
    protected DomXMLParser<CardUserLoginResponse> getParser() {
        return new CardUserLoginXMLParser();
    }
}
