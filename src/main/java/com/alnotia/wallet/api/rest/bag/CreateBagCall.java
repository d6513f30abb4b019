/*
 * Builds the POST request that creates a bag for a person, and names Bag as the response type. The
 * constructor prepares a new Bag whose summary names that person as owner.
 */
package com.alnotia.wallet.api.rest.bag;

import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.BagSummary;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class CreateBagCall extends RestApiCall.POST<Bag, Bag>
{
	private static final long serialVersionUID = 1899582663935947516L;

	public CreateBagCall (String personId)
	{
		// The int for the base call comes from "CREATE_BAG:" plus the person id, so it is the same
		// for every call made for one person.
		super (createHash (personId));

		// body is inherited from the base POST call, so it can only be set after super returns.
		// Only summary.ownerId is filled here.
		body = new Bag ();
		body.summary = new BagSummary ();
		body.summary.ownerId = personId;
	}

	private static int createHash (final String personId)
	{
		final String hashStr = "CREATE_BAG:" + personId;
		return hashStr.hashCode ();
	}

	@Override
	public URL getURL ()
	{
		try
		{
			return new URL("https://api.wallet.example/v1/user/bags");
		}
		catch (MalformedURLException e)
		{
			// Prints the trace and returns null instead of throwing.
			e.printStackTrace ();

			return null;
		}
	}

	@Override
	public String getKey ()
	{
		return "CREATE_BAG";
	}

	@Override
	protected Type getResponseType ()
	{
		return Bag.class;
	}
}
