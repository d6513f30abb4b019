/*
 * IntentService variant that ApiCallManager starts by default, when backgroundService is false.
 */
package com.alnotia.wallet.api.core;

public class ApiCallForegroundService extends ApiCallService {
	private static final String TAG = ApiCallForegroundService.class.getSimpleName();
	public ApiCallForegroundService() {
		super(TAG);
	}
}
