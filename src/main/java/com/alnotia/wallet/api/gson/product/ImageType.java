/*
 * Lists the kinds of image a product can carry, such as legal disclaimers.
 */
package com.alnotia.wallet.api.gson.product;

public enum ImageType {
	LEGAL_DISCLAIMER,
	TERMS_CONDITIONS,
	PRINT_ON_DEMAND_IMAGE;
}
