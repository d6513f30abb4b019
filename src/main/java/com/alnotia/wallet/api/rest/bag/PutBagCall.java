/*
 * Builds the PUT request that sends a whole Bag to the user's bag endpoint and names Bag as the
 * response type. Its Gson builder is given BagSerializerStrategy as the exclusion strategy, so
 * fields that strategy rejects are left out of the body.
 */
package com.alnotia.wallet.api.rest.bag;

import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.gson.bag.BagSerializerStrategy;
import com.alnotia.wallet.api.rest.RestApiCall;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class PutBagCall extends RestApiCall.PUT<Bag, Bag>
{
	private static final long serialVersionUID = -8458302983757274065L;

	public PutBagCall (Bag bag)
	{
		// bag must be non-null. Its entity id seeds the hash, so a bag with a null id hashes
		// "PUT_BAG:null".
		super (createHash (bag.getEntityId ()));

		body = bag;
	}

	@Override
	protected void setupBuilder (GsonBuilder builder)
	{
	   builder.setExclusionStrategies(new BagSerializerStrategy());
	}

	private static int createHash (final String bagId)
	{
		final String hashStr = "PUT_BAG:" + bagId;
		return hashStr.hashCode ();
	}

	@Override
	public URL getURL ()
	{
		try
		{
			String url = "https://api.wallet.example/v1/user/bag";

			return (new URL (url));
		}
		catch (MalformedURLException e)
		{
			// Prints the trace and returns null instead of throwing.
			e.printStackTrace ();
			return (null);
		}
	}

	@Override
	public String getKey ()
	{
		return "PUT_BAG";
	}

	@Override
	protected Type getResponseType ()
	{
		return (Bag.class);
	}
}
