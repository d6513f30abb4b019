/*
 * Lists the balance inquiry methods BalanceCharacteristics.balanceInquirySystem can name.
 */
package com.alnotia.wallet.api.gson.product;

public enum BalanceInquirySystem {
	BLAST,
	WEB_CAPTCHA,
	WEB_SCRAPING,
	CARD_POOL;

}
