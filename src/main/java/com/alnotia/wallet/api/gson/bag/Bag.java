/*
 * Bag of cards made of a summary and a details list; cards are matched by cardNumber using equals.
 */
package com.alnotia.wallet.api.gson.bag;

import com.alnotia.wallet.api.gson.GsonEntity;

import java.util.Iterator;

public class Bag extends GsonEntity
{
	private static final long serialVersionUID = 8478900323595954810L;
	public BagSummary summary;
	public BagDetails details;

	public void addCard(Card card)
	{
		details.cards.add(card);
	}

	public void removeCard(Card remove)
	{
		for(Card card : details.cards)
		{
			if(card.cardNumber.equals(remove.cardNumber))
			{
				// Breaking right after the removal is needed, because going on with the for-each
				// over a standard list it just changed would throw
				// ConcurrentModificationException.
				details.cards.remove(card);
				break;
			}
		}
	}

	public Card getCard(String cardNumber)
	{
		// Returns null when details is absent or no card number matches.
		if (details != null)
		{
			for (Iterator<Card> i = details.cards.iterator(); i.hasNext(); )
			{
				Card card = i.next();
				if (card.cardNumber.equals(cardNumber))
					return card;
			}
		}
		return null;
	}

}
