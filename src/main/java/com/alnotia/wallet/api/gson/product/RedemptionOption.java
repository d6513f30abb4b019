/*
 * Lists where a product can be redeemed: online or in store.
 */
package com.alnotia.wallet.api.gson.product;

public enum RedemptionOption {
	ON_LINE,
	IN_STORE;
}
