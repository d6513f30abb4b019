/*
 * Worker that executes one ApiCall per Intent on the IntentService thread and reports progress
 * through the ResultReceiver that the manager placed in the Intent. It sends STATUS_RUNNING, picks
 * a processor for the call, and runs it with the caller's extras bundle. It then sends either
 * STATUS_SUCCESS with that bundle or STATUS_ERROR with error details added to it.
 */
package com.alnotia.wallet.api.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.alnotia.wallet.api.gson.ErrorResponse;
import com.alnotia.wallet.api.rest.RestProcessorFactory;
import com.alnotia.wallet.api.rest.exceptions.BHNException;

public abstract class ApiCallService extends IntentService {

	private static final String TAG = ApiCallService.class.getSimpleName();

	/**
	 * Keys are prefixed with this class's simple name, so they stay distinct from other keys in
	 * the Intent or result bundle.
	 */
	public static final String SERVICE_HELPER = TAG + "SERVICE_HELPER";
	public static final String API_CALL = TAG + "API_CALL";
	public static final String EXTRAS = TAG + "EXTRAS";

	/**
	 * These are sent as ResultReceiver result codes, and the manager's helper keeps the latest one
	 * as the call's status.
	 */
	public static final int STATUS_STARTING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_SUCCESS = 3;

	public final static String EXTRA_ERROR = TAG + "EXTRA_ERROR";
	public final static String EXTRA_ERROR_DATA = TAG + "EXTRA_ERROR_MESSAGE";
	public final static String EXTRA_RESULT_ENTITY = TAG + "EXTRA_RESULT_ENTITY";
	public final static String EXTRA_ERROR_OBJECT = TAG + "EXTRA_ERROR_OBJECT";
	public final static String EXTRA_ERROR_OBJECT_CODE = TAG + "EXTRA_ERROR_OBJECT_CODE";

	public ApiCallService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver helper = (ResultReceiver) intent.getParcelableExtra(SERVICE_HELPER);
		helper.send(STATUS_RUNNING, null);

		ApiCall<?> apicall = (ApiCall<?>) intent.getSerializableExtra(API_CALL);
		ApiCallProcessor processor = RestProcessorFactory.getFactory().getProcessor(apicall);

		// The caller's extras become the result bundle: the processor writes into it and the same
		// object is sent back. With no extras, a fresh empty bundle is used.
		Bundle data = intent.getBundleExtra(EXTRAS);
		if (data == null) {
			data = new Bundle();
		}

		try {
			processor.process(this.getApplicationContext(), apicall, data);
			helper.send(STATUS_SUCCESS, data);

		} catch (BHNException e) {
			Log.e(TAG, "ERROR IN API CALL", e);
			if (helper != null) {
				// The exception's code and message are added first; richer details follow only if
				// the call can supply them.
				data.putInt(EXTRA_ERROR, e.getErrorCode());
				data.putString(EXTRA_ERROR_DATA, e.getMessage());

				try {
					ErrorResponse errorObject = apicall.getResponseErrorObject();
					if (errorObject != null) {
						// One or more additional details send the whole ErrorResponse back. An
						// empty list adds only EXTRA_ERROR_OBJECT_CODE with the response code.
						if (errorObject.additionalDetails.size() > 0) {
							data.putSerializable(EXTRA_ERROR_OBJECT, errorObject);
						} else {
							data.putInt(EXTRA_ERROR_OBJECT_CODE, apicall.getResponseCode());
						}
					}

				} catch (Exception ex) {
					// error details are optional; the error is reported below
				}

				helper.send(STATUS_ERROR, data);
			}

		}
	}
}
