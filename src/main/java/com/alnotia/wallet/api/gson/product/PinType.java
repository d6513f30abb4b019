/*
 * Lists how a PIN is delivered: scratch-off, printed or separate.
 */
package com.alnotia.wallet.api.gson.product;

public enum PinType {
	SCRATCH_OFF,
	PRINTED,
	SEPARATE;

}
