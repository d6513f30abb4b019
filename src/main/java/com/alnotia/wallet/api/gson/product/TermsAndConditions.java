/*
 * Wraps one terms and conditions text; ProductLineDetails keeps a set of them.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;

public class TermsAndConditions implements Serializable {

    private static final long serialVersionUID = 4218172906679520704L;
    public String termsAndConditions;
}
