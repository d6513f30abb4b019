/*
 * Gson data entity carrying one GUID string in entityIdGuid; it has the same shape as
 * EligibleRetailerList.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class EligibleRetailerGuid extends GsonEntity{
    private static final long serialVersionUID = 8155907960047715604L;

    public String entityIdGuid;
}
