/*
 * One entry of EligibleRetailers.items, carrying only the entityIdGuid string.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class EligibleRetailerList extends GsonEntity{
    private static final long serialVersionUID = 762099140587673937L;

    public String entityIdGuid;

}
