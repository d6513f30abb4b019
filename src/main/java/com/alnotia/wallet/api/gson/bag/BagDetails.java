/*
 * Card list of a Bag; it stays null unless set or parsed, and Bag's card methods read it directly.
 */
package com.alnotia.wallet.api.gson.bag;

import java.io.Serializable;
import java.util.List;

public class BagDetails implements Serializable
{
	private static final long serialVersionUID = 5997394863069066106L;

	public List<Card> cards;

}
