/*
 * Builds the GET request for the current user's bag. It takes no arguments, so every instance has
 * the same key, the same int for the base call and the same URL.
 */
package com.alnotia.wallet.api.rest.bag;

import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ReadBagCall extends RestApiCall.GET<Bag>
{
	private static final long serialVersionUID = 2670439626647968345L;

	public ReadBagCall ()
	{
		super (createHash ());
	}

	@Override
	public String getKey ()
	{
		return "READ_BAG";
	}

	/**
	 * Hashes the fixed string alone, with no colon or id, because nothing distinguishes one read
	 * from another.
	 */
	private static int createHash ()
	{
		final String hashStr = "READ_BAG";
		return hashStr.hashCode ();
	}

	@Override
	protected URL getURL ()
	{
		try
		{
			String url = "https://api.wallet.example/v1/user/bag";

			return (new URL (url));
		}
		catch (MalformedURLException ex)
		{
			// Prints the trace and returns null instead of throwing.
			ex.printStackTrace ();
			return (null);
		}
	}

	@Override
	protected Type getResponseType ()
	{
		return (Bag.class);
	}
}
