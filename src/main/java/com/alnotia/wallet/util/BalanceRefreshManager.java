/*
 * Lazily creates one shared instance on the first getManager call. It holds a Hashtable, whose
 * individual method calls are synchronized.
 */
package com.alnotia.wallet.util;

import java.util.Hashtable;

public class BalanceRefreshManager {
	public Hashtable<String, String> balanceInquiryRequestedCards;
	public static BalanceRefreshManager manager;

	public BalanceRefreshManager() {
		balanceInquiryRequestedCards = new Hashtable<String, String>();
	}

	public static BalanceRefreshManager getManager() {
		if (manager == null) {
			manager = new BalanceRefreshManager();
		}

		return manager;
	}
}
