/*
 * Lists channels for terms and conditions: web, email or physical.
 */
package com.alnotia.wallet.api.gson.product;

public enum TermsAndConditionsType {
	WEB,
	EMAIL,
	PHYSICAL;

}
