/*
 * Error body that TransactionalApiCall parses with Gson into a message, a code and extra
 * name/value details.
 */
package com.alnotia.wallet.api.gson;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponse extends GsonEntity
{
	private static final long serialVersionUID = -4297490511802424065L;
	public String errorMessage;
	public String errorCode;
    public List<AdditionalEntityAttribute> additionalDetails = new ArrayList<AdditionalEntityAttribute>();
}
