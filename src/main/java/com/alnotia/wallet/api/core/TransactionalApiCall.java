/*
 * Holds the outcome of a remote call: the typed response body, the raw error body, the status code
 * and the status message. Subclasses fill these through the protected setters, often by copying
 * them from another ApiCall they ran. The getters treat the initial values (null body, null error
 * body, code -1) as not sent and throw IOException, so a setter has to run first. The fields are
 * transient, so a deserialized instance holds no body or error body.
 */
package com.alnotia.wallet.api.core;

import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.rest.account.LookupAccountCall;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;

public abstract class TransactionalApiCall<T extends Serializable> implements ApiCall<T>
{
	private static final long serialVersionUID = 4364487288842688383L;
	protected transient T response;
    protected transient String responseError;
    private transient int responseCode = -1;
    private transient String responseMessage = null;

    public static final String MESSAGE_OK = "OK";
    public static final String MESSAGE_FORBIDDEN = "FORBIDDEN";

    @Override
	public T getResponse() throws IOException
    {
		// This also throws after an error result: setResponse(ApiCall) clears the body for codes
		// of 400 or more, and the setResponseCode overloads never set it.
		if(response==null)
		{
			throw new IOException("try to read the response before ApiCall was sent");
		}
		
		return response;
	}
    @Override
    public String getResponseError() throws IOException
    {
    	if(responseError==null)
    	{
    		throw new IOException("try to read the responseError before ApiCall was sent");
    	}
    	return responseError;
    }
    @Override
    public int getResponseCode() throws IOException
    {
    	if(responseCode == -1)
    	{
    		throw new IOException("try to read the responseCode before ApiCall was sent");
    	}
    	return responseCode;
    }
    @Override
	public String getResponseErrorMessage() throws IOException
    {
    	// Every setter stores "" as the error body on success, so this returns an empty string
    	// then; otherwise the body is parsed as JSON and its errorMessage is returned.
    	String responseErrorMessage = "";
		String responseError  = getResponseError();
		if((responseError!=null)&&(responseError.length()>0))
		{
			Gson gson = new Gson();
			ErrorResponse response = gson.fromJson(responseError, ErrorResponse.class);
			responseErrorMessage = response.errorMessage;
		}
    					
		return responseErrorMessage;
	}
    @Override
	public String getResponseMessage() throws IOException
    {
    	// This getter has no sent check, so it returns null until a setter stores a message.
    	return responseMessage;
	}
    @Override
	public ErrorResponse getResponseErrorObject() throws IOException
    {
    	ErrorResponse response = null;
		String responseError = getResponseError();
		if(responseError!=null)
		{
			Gson gson = new Gson();
			response = gson.fromJson(responseError, ErrorResponse.class);	
		}
		
		return response;
	}
    @Override
	public void disconnect()
    {
	}

	protected void setResponse(ApiCall<T> apiCall) throws IOException
	{
		this.responseCode = apiCall.getResponseCode();
		this.responseMessage = apiCall.getResponseMessage();
		// Codes of 400 and above take the error branch: 404 copies the error body and clears the
		// response, while 200 or 302 copies the response and stores an empty error body.
		if(responseCode>=HttpURLConnection.HTTP_BAD_REQUEST)
		{
	    	this.responseError = apiCall.getResponseError();
			this.response= null;
		}
		else
		{
			this.response = apiCall.getResponse();
			this.responseError = "";
		}
	}

	protected void setResponseCode(LookupAccountCall lookup) throws IOException
	{
		this.responseCode = lookup.getResponseCode();
		this.responseMessage = lookup.getResponseMessage();
		// This overload treats any code above 200 as an error, so 204 copies the error body here,
		// where the ApiCall overload would store an empty one.
		if(responseCode>HttpURLConnection.HTTP_OK)
		{
	    	this.responseError = lookup.getResponseError();
		}
		else
		{
			this.responseError = "";
		}
	}

	/**
	 * Only the status and error state are copied; the response body stays as it was.
	 */
	protected void setResponseCode(ApiCall<?> apiCall) throws IOException
	{
		this.responseCode = apiCall.getResponseCode();
		this.responseMessage = apiCall.getResponseMessage();
		if(responseCode>=HttpURLConnection.HTTP_BAD_REQUEST)
		{
	    	this.responseError = apiCall.getResponseError();
		}
		else
		{
			this.responseError = "";
		}
	}

	/**
	 * Records a locally produced success result and leaves responseMessage as it was.
	 */
	protected void setResponse(int responseCode,T response)
	{
		this.responseCode =  responseCode;
		this.response = response;
    	this.responseError ="";
	}

	protected void setResponseCode(int responseCode) throws IOException
	{
		this.responseCode =  responseCode;
    	this.responseError ="";
    	// Only 200 and 403 set a message, and any other code such as 404 keeps the previous one.
    	// The error body is empty even for error codes, so getResponseErrorMessage returns an
    	// empty string.
    	switch(responseCode)
    	{
    	case HttpURLConnection.HTTP_OK:
    		this.responseMessage = MESSAGE_OK;
    		break;
    	case HttpURLConnection.HTTP_FORBIDDEN:
    		this.responseMessage = MESSAGE_FORBIDDEN;
    		break;
    	}
	}
}
