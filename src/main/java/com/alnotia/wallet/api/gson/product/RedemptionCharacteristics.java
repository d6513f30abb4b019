/*
 * Redemption data for a product line: an additional data label, which
 * ProductLineDetails.getExtraLabel shortens, the supported bar codes, scan support and redemption
 * options.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;
import java.util.Set;

public class RedemptionCharacteristics implements Serializable {

    private static final long serialVersionUID = -1853970326636189085L;

    public String additionalDataLabel;
    public Set<BarCodeCharacteristics> barCodeCharacteristics;
    public Boolean isBarCodeScanSupported;
    public Set<RedemptionOption> redemptionOptions;
}
