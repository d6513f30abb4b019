package com.alnotia.wallet.ui.widgets.wallet;

import com.alnotia.wallet.api.gson.bag.Card;

import java.util.Comparator;

/**
 * Orders cards by balance, highest first; cards without a balance come last.
 */
public class HighestValueComparator implements Comparator<Card> {
	@Override
	public int compare(Card lhs, Card rhs) {
		// Nulls are handled first, so compareTo never sees null. Negating the result gives
		// descending order.
		return (lhs.getBalance() == null && rhs.getBalance() == null) ? 0 : 
			(lhs.getBalance() == null) ? 1 : (rhs.getBalance() == null) ? -1 : -lhs.getBalance()
			.compareTo(rhs.getBalance());
	}
}
