/*
 * Five address categories, used as the type of PersonAddress.addressType.
 */
package com.alnotia.wallet.api.gson.person;

public enum AddressType {
	HOME, WORK, BILLING, SHIPPING, OTHER 
}
