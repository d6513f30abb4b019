/*
 * Shows a flat list of cards, one CardViewItem per card, and keeps the total balance of whatever
 * list populate last loaded.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.ui.widgets.wallet.CardViewItem;

import java.util.List;

public class CardListAdapter extends ArrayAdapter<Card> {
    private double totalBalance = 0.0;
    private CardViewItem.OnRefreshBalanceListener refreshBalanceListener;

    public CardListAdapter(Context context, CardViewItem.OnRefreshBalanceListener refreshBalanceListener) {
        super(context, 0);
        this.refreshBalanceListener = refreshBalanceListener;
    }

    /**
     * Clears the old rows and total first, so each call replaces the list rather than appending to
     * it.
     */
    public void populate(List<Card> cards) {
        clear();
        totalBalance = 0.0;
        for (Card card : cards) {
            add(card);
            // Unlike CardGroup, every card with a balance is summed here, including lost or
            // stolen, retired and exchanged ones.
            if (card.hasBalance()) {
                totalBalance += card.getBalance();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = getItem(position);
        CardViewItem walletViewItem = null;
        if (convertView == null) {
            walletViewItem = new CardViewItem(getContext(), refreshBalanceListener);
        } else {
            // The cast holds because this adapter creates no other view type.
            walletViewItem = (CardViewItem) convertView;
        }
        walletViewItem.populateCard(card);
        // Each bound view is tagged with the card number of the row it currently shows.
        walletViewItem.setTag(card.cardNumber);
        return walletViewItem;
    }

    public double getTotalBalance() {
        return totalBalance;
    }
}
