/*
 * Lists cards as EligibleCardItem rows. populate replaces the contents with the given cards, and
 * getView binds each card to a new or recycled item view.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.ui.widgets.exchange.EligibleCardItem;

import java.util.List;

public class EligibleCardsAdapter extends ArrayAdapter<Card> {

        public EligibleCardsAdapter(Context context) {
                super(context, 0);
        }

        /**
         * Clears before adding, so repeated calls never stack up lists; an empty list leaves the
         * adapter empty.
         */
        public void populate(List<Card> cards){
                clear();
                for (Card card : cards)
                {
                      add(card);
                }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                Card card = getItem(position);
                EligibleCardItem eligibleCardItem = null;
                if (convertView == null) {
                        eligibleCardItem = new EligibleCardItem(getContext());
                } else {
                        // The cast holds because this adapter has a single view type and only ever
                        // creates EligibleCardItem.
                        eligibleCardItem = (EligibleCardItem) convertView;
                }
                eligibleCardItem.setCard(card);
                return eligibleCardItem;
        }

}
