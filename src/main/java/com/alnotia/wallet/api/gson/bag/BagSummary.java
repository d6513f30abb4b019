/*
 * Summary part of a Bag, holding its owner id and description as strings along with the inherited
 * entityId.
 */
package com.alnotia.wallet.api.gson.bag;

import com.alnotia.wallet.api.gson.GsonEntity;

public class BagSummary extends GsonEntity
{
	private static final long serialVersionUID = -2759819746298438784L;
	@SuppressWarnings("unused")
	public String ownerId;
	@SuppressWarnings("unused")
	public String description;

}
