/*
 * Sorts cards newest first by comparing createdTimestamp in reverse order.
 */
package com.alnotia.wallet.ui.widgets.wallet;

import com.alnotia.wallet.api.gson.bag.Card;

import java.util.Comparator;

public class LastAddedComparator implements Comparator<Card> {
	@Override
	public int compare(Card lhs, Card rhs) {
		return rhs.createdTimestamp.compareTo(lhs.createdTimestamp);
	}
}
