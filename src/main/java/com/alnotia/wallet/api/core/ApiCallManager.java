/*
 * Starts API calls in an IntentService and tracks their progress, so that UI listeners can detach
 * and reattach without losing results. execute wraps the listener in a ResultReceiver helper,
 * ships it with the call to the chosen service, and records it under the call's hash code. The
 * service reports each status back through that helper. Callers later reattach by id to replay the
 * latest status, detach to stop callbacks, and call ackCall to drop the helper once they are done.
 */
package com.alnotia.wallet.api.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.SparseArray;

public class ApiCallManager {

	/**
	 * Sentinel a caller can hold before it has started a call; reattachFeedbackListener ignores
	 * it.
	 */
	public static final int INVALID_CALL_ID = -1;
	// Singleton
	private static ApiCallManager manager;

	private static final String TAG = ApiCallManager.class.getSimpleName();

	public static ApiCallManager getManager() {
		if (manager == null) {
			manager = new ApiCallManager();
		}
		return manager;
	}

	/**
	 * Helpers keyed by call id; an entry stays here until ackCall removes it.
	 */
	private SparseArray<ApiCallHelper> activeHelpers = new SparseArray<ApiCallHelper>();

	private ApiCallManager() {
	}

	public interface OnApiCallFeedbackListener {
		public void onApiCallFeedback(int status, Bundle data);

		public void setCallId(int callId);
	}

	public void execute(Context context, ApiCall<?> apiCall, OnApiCallFeedbackListener feedbackListener) {
		execute(context, apiCall, feedbackListener, false, null);
	}

	public void execute(Context context, ApiCall<?> apiCall, OnApiCallFeedbackListener feedbackListener, boolean backgroundService) {
		execute(context, apiCall, feedbackListener, backgroundService, null);

	}

	public void execute(Context context, ApiCall<?> apiCall, OnApiCallFeedbackListener feedbackListener, boolean backgroundService, Bundle extras) {
		// The id is the call's hash code. A second call with the same hash replaces the earlier
		// helper in activeHelpers.
		int callId = apiCall.hashCode();

		if (feedbackListener != null) {
			feedbackListener.setCallId(callId);
		}

		ApiCallHelper helper = new ApiCallHelper(feedbackListener);
		Intent srvIntent = null;
		if (backgroundService) {
			srvIntent = new Intent(context, ApiCallBackgroundService.class);
		} else {
			srvIntent = new Intent(context, ApiCallForegroundService.class);
		}

		srvIntent.putExtra(ApiCallService.SERVICE_HELPER, helper);
		srvIntent.putExtra(ApiCallService.API_CALL, apiCall);
		srvIntent.putExtra(ApiCallService.EXTRAS, extras);

		context.startService(srvIntent);
		activeHelpers.put(callId, helper);

		Log.d(TAG, "API CALL: NEW " + apiCall.getKey() + " - " + callId);
	}

	/**
	 * Gives the helper a new listener and replays the last status and data at once. A listener
	 * attached after the call has finished therefore still receives, for example, STATUS_SUCCESS
	 * with the result bundle.
	 */
	public void reattachFeedbackListener(int callId, OnApiCallFeedbackListener feedbackListener) {
		if (callId != INVALID_CALL_ID) {
			ApiCallHelper helper = activeHelpers.get(callId);
			if (helper != null) {
				helper.setFeedbackListener(feedbackListener);
				helper.notifyStatus();
			}
		}
	}

	public void dettachFeedbackListener(int callId, OnApiCallFeedbackListener feedbackListener) {
		ApiCallHelper helper = activeHelpers.get(callId);
		if (helper != null) {
			helper.clearFeedbackListener();
		}
	}

	/**
	 * Once the helper is removed, reattaching with this id does nothing.
	 */
	public void ackCall(int callId) {
		activeHelpers.delete(callId);
	}

	/**
	 * Parcelled into the service Intent. The service's send calls arrive in onReceiveResult, which
	 * keeps the latest status and bundle so they can be replayed.
	 */
	private static class ApiCallHelper extends ResultReceiver {

		private Bundle resultData;

		/**
		 * Until the service reports, a reattach replays STATUS_STARTING with null data.
		 */
		private int callStatus = ApiCallService.STATUS_STARTING;

		private OnApiCallFeedbackListener feedbackListener;

		private ApiCallHelper(OnApiCallFeedbackListener feedbackListener) {
			// Results are posted to the main looper, so listeners are called on the UI thread.
			super(new Handler(Looper.getMainLooper()));
			this.feedbackListener = feedbackListener;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			this.callStatus = resultCode;
			this.resultData = resultData;
			notifyStatus();
		}

		private synchronized void clearFeedbackListener() {
			this.feedbackListener = null;
		}

		private synchronized void setFeedbackListener(OnApiCallFeedbackListener feedbackListener) {
			this.feedbackListener = feedbackListener;
		}

		private synchronized void notifyStatus() {
			if (feedbackListener != null) {
				feedbackListener.onApiCallFeedback(callStatus, resultData);
			}
		}
	}
}
