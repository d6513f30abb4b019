/*
 * Describes one bar code a product line can be redeemed with: its type, subtype, a free-text
 * format and an id; RedemptionCharacteristics keeps a set of these.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;

public class BarCodeCharacteristics implements Serializable {

    private static final long serialVersionUID = -6005436192456651385L;
    public BarcodeSubtype barCodeSubType;
    public BarCodeType barCodeType;
    public String barCodeFormat;
    public String id;
}
