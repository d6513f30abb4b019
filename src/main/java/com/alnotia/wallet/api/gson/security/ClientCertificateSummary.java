/*
 * Holds a client certificate's name and its public key text.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class ClientCertificateSummary implements Serializable {

    private static final long serialVersionUID = -3642150604273130817L;

    public String certificateName;
    public String publicKey;
}
