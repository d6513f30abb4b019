/*
 * Base for JSON-mapped entities whose entityId arrives as a path; getEntityId reduces it to the
 * last segment.
 */
package com.alnotia.wallet.api.gson;

import java.io.Serializable;

public abstract class GsonEntity implements Serializable
{
	private static final long serialVersionUID = 484044331686034740L;

	@SuppressWarnings("unused")
	public String entityId;

	public String getEntityId()
	{
		return GsonEntity.getIdFromUri(entityId);
	}

	public static String getIdFromUri(String uri)
	{
		String s=null;

		if (uri!=null)
		{
			// The path accounts/7/cards/42 gives 42, and since split drops trailing empty parts,
			// cards/42/ also gives 42.
			String[] idSplit = uri.split("/");
			s = idSplit[idSplit.length - 1];
		}

		return s;
	}

	public static String getIdFromUriParameter(String uri)
	{
		String[] idSplit = uri.split("=");
		return idSplit[idSplit.length - 1];
	}

}
