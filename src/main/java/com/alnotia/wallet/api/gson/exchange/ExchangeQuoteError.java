/*
 * Gson data entity carrying an error code string and a human-readable error message.
 */
package com.alnotia.wallet.api.gson.exchange;

import com.alnotia.wallet.api.gson.GsonEntity;

public class ExchangeQuoteError extends GsonEntity {
	private static final long serialVersionUID = 4250130716813090035L;
    public String errorCode;
    public String errorMessage;
}
