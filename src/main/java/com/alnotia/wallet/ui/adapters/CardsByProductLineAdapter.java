/*
 * Groups cards by brand name and shows one row per brand: a single card view when the brand has
 * one card, or a group view when it has several. populate fills in missing brand names from
 * ProductLineManager, builds the groups, totals the balance and card count, then sorts the rows by
 * brand. getItemViewType and getView rely on that grouping, so a recycled view always matches its
 * row kind.
 */
package com.alnotia.wallet.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;
import com.alnotia.wallet.providers.ProductLineManager;
import com.alnotia.wallet.ui.widgets.wallet.CardGroupViewItem;
import com.alnotia.wallet.ui.widgets.wallet.CardViewItem;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardsByProductLineAdapter extends ArrayAdapter<CardGroup> {

    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_GROUP = 1;
    private double totalBalance = 0.0;
    private int totalCards = 0;
    private CardViewItem.OnRefreshBalanceListener refreshBalanceListener;
    /**
     * Keyed by lower-cased brand name; it is rebuilt on every populate call and is null until the
     * first one.
     */
    public Map<String, CardGroup> cardsByProductLine;

    public CardsByProductLineAdapter(Context context, CardViewItem.OnRefreshBalanceListener refreshBalanceListener) {
        super(context, 0);
        this.refreshBalanceListener = refreshBalanceListener;
    }

    public void populate(List<Card> cards) {
        clear();
        totalBalance = 0.0;
        totalCards = 0;
        cardsByProductLine = new HashMap<String, CardGroup>();
        for (Card card : cards) {
            CardGroup cardGroup;

            // A card without a brand name takes one from its product line, falling back to Unknown
            // when the line or its brand is missing. The name is written back onto the card object
            // itself.
            if (card.brandName == null){
                ProductLine pl = ProductLineManager.getManager().getProductLine(getContext(), card.getProductLineId());

                if(pl != null){
                    card.brandName = pl.summary.brandName;

                    if(card.brandName == null){
                        card.brandName = "Unknown";
                    }
                }else{
                    if (card.brandName == null){
                        card.brandName = "Unknown";
                    }
                }
            }
            // Brands that differ only in case share one group; for example, Acme and ACME both map
            // to the key acme.
            if (cardsByProductLine.containsKey(card.brandName.toLowerCase())) {
                cardGroup = cardsByProductLine.get(card.brandName.toLowerCase());
            } else {
                cardGroup = new CardGroup();
                cardsByProductLine.put(card.brandName.toLowerCase(), cardGroup);
            }
            // The first card in a group that has a product line id supplies the group's product
            // line, and later cards never replace it.
            if (cardGroup.productLine == null && card.productLineId != null) {
                cardGroup.productLine = ProductLineManager.getManager().getProductLine(getContext(), card.getProductLineId());
            }

            cardGroup.add(card);

            totalCards++;
            if (card.hasBalance()) {
                // These are the same exclusions CardGroup.add applies, so this total matches the
                // sum of the group balances.
                if(!card.isCardLostOrStolen()&&!card.isCardRetired()&&!card.isCardExchanged())
                {
                    totalBalance += card.getBalance();
                }
            }
        }

        // now we add all the groups into the list
        for (CardGroup cardGroup : cardsByProductLine.values()) {
            // HashMap iteration order is arbitrary, which is why the sort below is needed.
            add(cardGroup);
        }
        
        // and finally sort them
        sort(new Comparator<CardGroup>() {
            @Override
            public int compare(CardGroup lhs, CardGroup rhs) {
                // Compares the brand of each group's first card, ignoring case.
                return lhs.getBrandName().compareToIgnoreCase(rhs.getBrandName());
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        // With two view kinds, ListView only hands back a convertView that was built for the same
        // kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isGroup()? TYPE_GROUP: TYPE_SINGLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CardGroup cardGroup = getItem(position);
        LinearLayout view = null;
        CardViewItem singleItem = null;
        CardGroupViewItem groupItem = null;
        switch (type) {
            case TYPE_SINGLE:
                if (convertView == null) {
                    singleItem = new CardViewItem(getContext(), refreshBalanceListener);
                } else {
                    singleItem = (CardViewItem) convertView;
                }
                // A single row's group always holds exactly one card, because groups are only
                // created when a card is added and isGroup is true for two or more cards.
                singleItem.setTag(cardGroup.getCard().cardNumber);
                singleItem.populateCard(cardGroup.getCard());
                // Runs after populateCard, with the same card and view.
                singleItem.handleBalanceRefreshAnimation(cardGroup.getCard(), singleItem);
                view = singleItem;
                break;
            case TYPE_GROUP:
                if (convertView == null) {
                    groupItem = new CardGroupViewItem(getContext());
                    view = groupItem;
                } else {
                    groupItem = (CardGroupViewItem) convertView;
                    view = groupItem;
                }
                // The group view receives the whole CardGroup rather than one card.
                groupItem.setCardGroup(cardGroup);
                break;
        }

        return view;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    /**
     * Counts every card passed to populate, including cards left out of the balance.
     */
    public int getTotalCards() {
        return totalCards;
    }
}
