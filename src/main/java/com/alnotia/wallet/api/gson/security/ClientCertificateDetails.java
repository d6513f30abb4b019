/*
 * Holds a client certificate's company id, created and updated timestamps as strings, and private
 * key text.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class ClientCertificateDetails implements Serializable {

    private static final long serialVersionUID = 1378105054647064414L;
    public String companyId;
    public String createdTimestamp;
    public String updatedTimestamp;
    public String privateKey;

}
