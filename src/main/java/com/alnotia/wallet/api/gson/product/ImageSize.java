/*
 * Lists four image size grades, ordered from SMALL to EXTRA_LARGE.
 */
package com.alnotia.wallet.api.gson.product;

public enum ImageSize {
	SMALL,
	MEDIUM,
	LARGE,
	EXTRA_LARGE;
}
