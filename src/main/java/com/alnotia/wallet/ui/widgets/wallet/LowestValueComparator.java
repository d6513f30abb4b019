package com.alnotia.wallet.ui.widgets.wallet;

import com.alnotia.wallet.api.gson.bag.Card;

import java.util.Comparator;

/**
 * Orders cards by balance, lowest first; cards without a balance come first.
 */
public class LowestValueComparator implements Comparator<Card> {
	@Override
	public int compare(Card lhs, Card rhs) {
		// Null balances sort before all others. Two nulls compare equal, which keeps the ordering
		// consistent.
		return (lhs.getBalance() == null && rhs.getBalance() == null) ? 0 : 
			(lhs.getBalance() == null) ? -1 : ((rhs.getBalance() == null) ? 1 : lhs.getBalance()
					.compareTo(rhs.getBalance()));
	}
}
