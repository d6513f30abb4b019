/*
 * Data entity with a brand name, an entity id and a logo URL, all kept as strings.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class EligibleRetailersDetails extends GsonEntity{
    private static final long serialVersionUID = 4977214412686354093L;

    public String brandName;
    public String entityId;
    public String productLineLogoURL;
}
