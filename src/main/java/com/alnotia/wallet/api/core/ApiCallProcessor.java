/*
 * Runs one ApiCall; on success, ApiCallService returns the Bundle passed here to the caller.
 */
package com.alnotia.wallet.api.core;

import android.content.Context;
import android.os.Bundle;

import com.alnotia.wallet.api.rest.exceptions.BHNException;

public interface ApiCallProcessor {
	void process(Context context, ApiCall<?> apiCall, Bundle data) throws BHNException;
}
