/*
 * Enum of three client kinds, WEB, IPHONE and ANDROID, with no extra data.
 */
package com.alnotia.wallet.api.gson.client;

public enum ClientType {
	WEB,
	IPHONE,
	ANDROID
}
