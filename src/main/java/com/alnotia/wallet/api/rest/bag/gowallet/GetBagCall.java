/*
 * Gets the current user's bag, creating one when none exists. send reads the bag with ReadBagCall.
 * A 200 with a bag is passed on as the response, and a 200 with no bag triggers CreateBagCall for
 * the person id kept in BHNStorage. Any other code is passed on without creating anything.
 */
package com.alnotia.wallet.api.rest.bag.gowallet;

import android.content.Context;

import com.alnotia.wallet.api.core.TransactionalApiCall;
import com.alnotia.wallet.api.gson.bag.Bag;
import com.alnotia.wallet.api.rest.bag.CreateBagCall;
import com.alnotia.wallet.api.rest.bag.ReadBagCall;
import com.alnotia.wallet.api.rest.exceptions.BHNException;
import com.alnotia.wallet.util.BHNStorage;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GetBagCall extends TransactionalApiCall<Bag>
{
	private static final long serialVersionUID = 8083462649555676556L;

	/**
	 * Built from a constant, so every GetBagCall has the same hashCode.
	 */
	private final int         hash             = ("GET_BAG").hashCode ();
	private String personId;
	private String bagId;

	public GetBagCall ()
	{}

	@Override
	public int hashCode ()
	{
		return hash;
	}

	@Override
	public String getKey ()
	{
		return "GET_BAG";
	}

	@Override
	public void send (Context context) throws IOException, BHNException
	{
		readBag(context);
	}

	private void createBag (Context context) throws IOException, BHNException
	{
		// The person id is read from BHNStorage when the bag is created, not when this call is
		// constructed.
		final CreateBagCall apiCall = new CreateBagCall (BHNStorage.getPersonId(context));

		try
		{
			apiCall.send (context);

			// The create reply, not the empty read, becomes this call's response.
			setResponse (apiCall);
		}
		finally
		{
			apiCall.disconnect ();
		}
	}

	private void readBag (Context context) throws IOException, BHNException
	{
		final ReadBagCall read = new ReadBagCall ();

		try
		{
			read.send (context);

			switch (read.getResponseCode ())
			{
				case HttpURLConnection.HTTP_OK:
					final Bag bag = read.getResponse ();

					if (bag != null) setResponse (read);
					else
					{
						// the user has no bag yet
						createBag(context);
					}
					break;

				default:
					// Errors such as 401 or 404 skip creation; only a 200 with an empty body leads
					// to a new bag.
					setResponseCode(read);
					break;
			}
		}
		finally
		{
			// createBag runs inside the try, so the read is still open while the bag is created
			// and is closed afterwards.
			read.disconnect ();
		}
	}
}
