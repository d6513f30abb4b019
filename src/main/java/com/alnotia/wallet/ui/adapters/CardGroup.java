/*
 * Collects cards into one group and keeps a running balance as cards are added. The first card
 * stands for the whole group in getCard, setCard and getBrandName, so the order of add calls
 * matters.
 */
package com.alnotia.wallet.ui.adapters;

import com.alnotia.wallet.api.gson.bag.Card;
import com.alnotia.wallet.api.gson.product.ProductLine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CardGroup {
    private double balance = 0.0;
    private List<Card> cards = new ArrayList<>();
    public ProductLine productLine;

    public void add(Card card) {
        cards.add(card);
        // Cards that are lost or stolen, retired or exchanged are still stored and counted by
        // size, but their balance is not summed.
        if (card.hasBalance()&&!card.isCardLostOrStolen()&&!card.isCardRetired()&&!card.isCardExchanged()) {
            balance += card.getBalance();
        }
    }

    public double getBalance() {
        return balance;
    }

    public int size() {
        return cards.size();
    }

    public String getBrandName() {
        return cards.isEmpty()? "": cards.get(0).brandName;
    }

    public boolean isGroup() {
        return cards.size() > 1;
    }

    /**
     * Replaces only the first card and does nothing on an empty group; the running balance is not
     * recomputed for the new card.
     */
    public void setCard(Card card) {
        if (cards.size() > 0) {
            cards.set(0, card);
        }
    }

    public Card getCard() {
        return cards.size() > 0? cards.get(0): null;
    }

    public List<Card> getCards() {
        return cards;
    }

    public Date getCreationDate() throws ParseException {
        // The pattern needs a literal T and an RFC 822 offset such as +0000 for Z. It requires
        // productLine and its details to be set, and a string that does not match throws
        // ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH );
        return dateFormat.parse(productLine.details.createdTimestamp);
    }

}
