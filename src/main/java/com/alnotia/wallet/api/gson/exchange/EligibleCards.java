/*
 * Gson data entity that holds a list of Card entries under the field items.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;
import com.alnotia.wallet.api.gson.bag.Card;

import java.util.List;

public class EligibleCards extends GsonEntity{
	private static final long serialVersionUID = 6883769780669037915L;
	public List<Card> items;
}
