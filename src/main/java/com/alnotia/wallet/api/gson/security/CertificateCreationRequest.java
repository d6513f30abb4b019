/*
 * Pairs a client certificate with a password for a certificate creation request.
 */
package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

public class CertificateCreationRequest implements Serializable {

    private static final long serialVersionUID = 4336841019540256332L;

    public ClientCertificate certificate;
    public String password;
}
