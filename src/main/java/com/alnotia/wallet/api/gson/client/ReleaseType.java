/*
 * Two-value enum that tells MAJOR_VERSION apart from MINOR_VERSION, with no other data or
 * behavior.
 */
package com.alnotia.wallet.api.gson.client;

public enum ReleaseType {
	MAJOR_VERSION, MINOR_VERSION
}
