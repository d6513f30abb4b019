/*
 * Wraps an ArrayList of EligibleRetailerList entries, each holding just an entityIdGuid, under the
 * field items.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

import java.util.ArrayList;

public class EligibleRetailers extends GsonEntity{
    private static final long serialVersionUID = -429153060336730112L;

    public ArrayList<EligibleRetailerList> items;
}
