/*
 * IntentService variant that ApiCallManager starts when backgroundService is true.
 */
package com.alnotia.wallet.api.core;

public class ApiCallBackgroundService extends ApiCallService {
	private static final String TAG = ApiCallBackgroundService.class.getSimpleName();
	public ApiCallBackgroundService() {
		super(TAG);
	}
}
