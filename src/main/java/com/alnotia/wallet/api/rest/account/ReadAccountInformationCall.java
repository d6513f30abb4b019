/*
 * Builds the GET request that reads one account's information by its id, which goes into the URL
 * path, and names AccountInformation as its response type. The id also seeds the int passed to the
 * base call.
 */
package com.alnotia.wallet.api.rest.account;

import com.alnotia.wallet.api.gson.account.AccountInformation;
import com.alnotia.wallet.api.rest.RestApiCall;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;

public class ReadAccountInformationCall extends RestApiCall.GET<AccountInformation>
{
	private static final long serialVersionUID = 3221680609721503826L;

	private final String      accountId;

	public ReadAccountInformationCall (final String accountId)
	{
		super (createHash (accountId));
		this.accountId = accountId;
	}

	@Override
	public String getKey ()
	{
		return "READ_ACCOUNT";
	}

	/**
	 * Hashes "READ_ACCOUNT:" plus the id, so calls for the same id yield the same value. A null id
	 * hashes "READ_ACCOUNT:null".
	 */
	private static int createHash (final String accountId)
	{
		final String hashStr = "READ_ACCOUNT:" + accountId;
		return hashStr.hashCode ();
	}

	@Override
	protected URL getURL ()
	{
		try
		{
			String url = "https://api.wallet.example/v1/account/{accountId}";
			// accountId must be non-null here, because String.replace throws NullPointerException
			// on a null replacement.
			url  = url.replace("{accountId}", accountId);

			return (new URL (url));
		}
		catch (MalformedURLException ex)
		{
			// Falls back to null instead of throwing.
			ex.printStackTrace ();
			return (null);
		}
	}

	@Override
	protected Type getResponseType ()
	{
		return (AccountInformation.class);
	}
}
