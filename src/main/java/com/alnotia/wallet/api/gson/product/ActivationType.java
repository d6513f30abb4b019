/*
 * Lists the activation styles a product line can use; ProductLineDetails.activationType holds one.
 */
package com.alnotia.wallet.api.gson.product;

public enum ActivationType {
	ONE_STEP,
	TWO_STEP,
	HYBRID;
}
