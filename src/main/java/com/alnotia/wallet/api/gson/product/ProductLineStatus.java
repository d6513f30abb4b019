/*
 * Lists the lifecycle states ProductLineSummary.productLineStatus can hold.
 */
package com.alnotia.wallet.api.gson.product;

public enum ProductLineStatus {
	DRAFT,
	ACTIVATED,
	SUSPENDED;
}
