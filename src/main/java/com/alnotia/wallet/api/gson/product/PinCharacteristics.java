/*
 * Says where a card's PIN is and how it is labeled; ProductLineDetails.getPinLabel shortens
 * pinLabel.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;

public class PinCharacteristics implements Serializable {

    private static final long serialVersionUID = 1833367549945199684L;
    public String pinLabel;
    public String pinLocation;
    public PinType pinType;
}
