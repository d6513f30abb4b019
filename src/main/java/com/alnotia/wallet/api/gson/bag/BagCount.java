/*
 * Entity holding a single count, which is null when the JSON leaves it out.
 */
package com.alnotia.wallet.api.gson.bag;

import com.alnotia.wallet.api.gson.GsonEntity;

public class BagCount extends GsonEntity
{
	private static final long serialVersionUID = -7480539320287773920L;

	@SuppressWarnings("unused")
	public Integer count;

}
