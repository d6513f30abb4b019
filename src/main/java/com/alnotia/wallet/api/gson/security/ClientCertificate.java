package com.alnotia.wallet.api.gson.security;

import java.io.Serializable;

/**
 * Certificate record made of identity fields, a public summary, and details that hold the private
 * key.
 */
public class ClientCertificate implements Serializable {

    private static final long serialVersionUID = -6808504545371894189L;

    /** The unique identifier for this entity in the system. */
    public String entitiId;
    /** Entity id of the user that created this record. */
    public String creatorId;
    /** Entity id of the user that last updated this record. */
    public String updaterId;

    public ClientCertificateSummary summary;

    public ClientCertificateDetails details;

    public String notes;
}
