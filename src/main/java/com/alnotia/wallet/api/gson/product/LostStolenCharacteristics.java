/*
 * Holds a product line's lost or stolen card handling: whether the policy is automated, a contact
 * phone, and the policy text.
 */
package com.alnotia.wallet.api.gson.product;

import java.io.Serializable;

public class LostStolenCharacteristics implements Serializable {

    private static final long serialVersionUID = -5692778340164088560L;
    public boolean isLostStolenPolicyAutomated;
    public String lostStolenContactPhone;
    public String lostStolenPolicyText;
}
